/*
 * Unit of work a WorkNode runs; it reports completion through its node.
 */
package com.lorlabex.tools.workflow;

/**
 * The body of a node. It calls current.onCompleted() when done, at once or later.
 */
public interface Worker {

    void doWork(IWorkNode current);
}
