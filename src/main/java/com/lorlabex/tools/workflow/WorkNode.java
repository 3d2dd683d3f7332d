/*
 * One step of a WorkFlow: it holds the continuation for the next step and fires it, on the UI
 * thread, the first time its worker reports completion.
 */
package com.lorlabex.tools.workflow;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadPools;

import java.util.concurrent.atomic.AtomicBoolean;

public class WorkNode implements IWorkNode {
    private final int mId;
    private final Worker mWorker;
    private final AtomicBoolean mCompleted = new AtomicBoolean();
    /**
     * Volatile because onCompleted() may come from the worker's own thread; it is set in run()
     * before doWork, so a completion inside doWork already sees it.
     */
    private volatile Runnable mNext;

    private WorkNode(int id, Worker worker) {
        mId = id;
        mWorker = worker;
    }

    public static WorkNode build(int id, Worker worker) {
        return new WorkNode(id, worker);
    }

    /**
     * Runs the worker; next runs once the worker calls onCompleted(). An exception in the worker
     * is logged and stops the flow.
     */
    void run(Runnable next) {
        mNext = next;
        try {
            mWorker.doWork(this);
        }
        catch (Throwable e) {
            // If the worker had already called onCompleted() before throwing, the next node still
            // runs.
            KGLog.e("sdk-log-WorkFlow", "node " + mId + " failed", e);
        }
    }

    /**
     * The next node is always posted to the UI thread, so it starts after the code that follows
     * onCompleted() in this node and never under the caller's locks.
     */
    @Override
    public void onCompleted() {
        // An onCompleted() before run() uses up the flag with no next to post, so that node never
        // advances the flow.
        if (!mCompleted.getAndSet(true) && mNext != null) {
            ThreadPools.postToUI(mNext);
        }
    }
}
