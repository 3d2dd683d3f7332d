/*
 * Completion handle a Worker receives to let its WorkFlow move on.
 */
package com.lorlabex.tools.workflow;

public interface IWorkNode {

    /**
     * The node is done; the flow goes on with the next node. Callable from any thread; only the
     * first call counts.
     */
    void onCompleted();
}
