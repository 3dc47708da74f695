package app.graph.editor;

import app.graph.Edge;
import app.graph.Node;

/**
 * Told what a {@link GraphTraversal} reaches; false from visitEdge or endLevel stops it.
 */
interface Visitor {
	void visitNode(Node start);

	void startLevel(int depth);

	void onCandidate(Node origin, Edge edge, Node other, int depth);

	/**
	 * Returning false stops the traversal at this edge; true lets it go on.
	 */
	boolean visitEdge(Node origin, Edge edge, Node other, int depth);

	boolean endLevel(int depth);
}
