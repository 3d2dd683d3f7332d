/*
 * Holds the SDK's process-wide executors and its main-thread Handler in one eagerly built
 * singleton: an unbounded cached pool for general background work, a three-thread pool for queued
 * heavier work, and posting to the UI thread.
 */
package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    /**
     * Built at class load. The Handler is bound to the main looper explicitly, so it works
     * whichever thread first touches the class.
     */
    private static final ThreadPools INSTANCE = new ThreadPools();

    /**
     * The one main-looper Handler of the SDK; ThreadUtil.UIHandler() returns it too, so tasks
     * posted through either can be removed through the other.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool reuses idle threads and creates new ones without limit, so a burst of tasks
     * runs all at once.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool(daemon("kg-pool"));
    /**
     * At most 3 tasks at once (resource zip downloads).
     */
    private final ExecutorService mLimitPool = Executors.newFixedThreadPool(3, daemon("kg-limit"));

    public static ThreadPools getInstance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void execute(Runnable task) {
        mPool.execute(task);
    }

    public void limitExecute(Runnable task) {
        mLimitPool.execute(task);
    }

    /**
     * Always posts, even on the main thread, so the task runs after the current one returns.
     */
    public static void postToUI(Runnable task) {
        // post returns at once, and the task runs on the main looper after whatever is already
        // queued.
        INSTANCE.mMainHandler.post(task);
    }

    private static ThreadFactory daemon(String name) {
        // Threads are daemon, so they never keep the process alive, and numbered per factory, for
        // example kg-pool-1 and kg-pool-2. Each pool counts on its own.
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
