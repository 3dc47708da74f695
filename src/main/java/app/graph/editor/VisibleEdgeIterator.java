/*
 * Walks one node's edges with its EdgeCursor and passes them to EdgeSetHolder.addEdge in batches.
 * Each advance call adds edges until the holder has pending edges or the cursor runs out.
 */
package app.graph.editor;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node;

final class VisibleEdgeIterator implements EdgeIterator {
    private final EdgeCursor edgeIterator;
    private final EdgeSetHolder edgeSetHolder;

    VisibleEdgeIterator(final EdgeSetHolder edgeSetHolder, final Node node) {
        this.edgeSetHolder = edgeSetHolder;
        this.edgeIterator = node.getEdgeCursor();
        // Resetting puts the cursor back on the node's first edge.
        this.edgeIterator.reset();
    }

    @Override
    public boolean advance() {
        final boolean debugEnabled = Debug.enabled;
        // Adds edges until one is pending or the cursor is exhausted
        while (this.edgeIterator.isValid()) {
            final boolean empty = this.edgeSetHolder.pendingEdges.isEmpty();
            if (debugEnabled) {
                return !empty;
            }
            if (!empty) {
                break;
            }
            final Edge edge = this.edgeIterator.edge();
            // An edge is added when its source node is marked not visible or when the edge is
            // flagged.
            if (!this.edgeSetHolder.nodeVisible.get(edge.getSource().id()) || edge.isFlagged()) {
                this.edgeSetHolder.addEdge(edge);
            }
            this.edgeIterator.next();
        }
        // False means the cursor still has edges and the loop stopped because edges are pending.
        return !this.edgeIterator.isValid();
    }
}
