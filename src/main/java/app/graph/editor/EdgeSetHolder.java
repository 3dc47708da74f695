package app.graph.editor;

import app.graph.Edge;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Collects the edges to show again, given which nodes (by id) are visible.
 */
class EdgeSetHolder {
	final List pendingEdges = new ArrayList();
	/**
	 * Bit i is set when the node with id i is visible; unset bits read as not visible.
	 */
	final BitSet nodeVisible = new BitSet();

	void addEdge(Edge edge) {
		pendingEdges.add(edge);
	}
}
