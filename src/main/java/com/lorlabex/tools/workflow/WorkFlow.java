/*
 * Sequential runner for WorkNodes: each node is handed a continuation that starts the next index,
 * so the flow advances only as nodes complete.
 */
package com.lorlabex.tools.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its nodes one after another, in the order they were added: a node starts once the one
 * before it has called onCompleted().
 */
public class WorkFlow {
    private final List<WorkNode> mNodes;

    private WorkFlow(List<WorkNode> nodes) {
        mNodes = nodes;
    }

    /**
     * Runs the first node on the calling thread and returns without waiting for the rest.
     */
    public void start() {
        // A flow runs once: its nodes keep their completed flag, so on a second start() the first
        // node's onCompleted() no longer advances; an empty flow does nothing.
        runFrom(0);
    }

    private void runFrom(int index) {
        if (index < mNodes.size()) {
            mNodes.get(index).run(() -> runFrom(index + 1));
        }
    }

    public static class Builder {
        private final List<WorkNode> mNodes = new ArrayList<>();

        public Builder addNode(WorkNode node) {
            mNodes.add(node);
            return this;
        }

        public WorkFlow build() {
            // Copies the list so nodes added to the builder afterwards never change a built flow.
            return new WorkFlow(new ArrayList<>(mNodes));
        }
    }
}
