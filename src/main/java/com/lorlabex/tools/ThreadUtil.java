/*
 * Static shortcuts for running work on the main thread, all through the single Handler held by
 * ThreadPools.
 */
package com.lorlabex.tools;

import android.os.Handler;

public final class ThreadUtil {

    /**
     * Posts the task to the UI thread; callable from any thread.
     */
    public static void runOnUI(Runnable task) {
        ThreadPools.postToUI(task);
    }

    /**
     * Runs the task on the UI thread after delayMillis.
     */
    public static void runOnUI(Runnable task, long delayMillis) {
        // The delay counts on the uptime clock, so time in deep sleep does not count. A pending
        // task can be cancelled with UIHandler().removeCallbacks(task).
        UIHandler().postDelayed(task, delayMillis);
    }

    /**
     * The same Handler as ThreadPools.getInstance().getMainHandler().
     */
    public static Handler UIHandler() {
        return ThreadPools.getInstance().getMainHandler();
    }
}
