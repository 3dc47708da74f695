package app.graph.editor;

import app.graph.Edge;
import app.graph.Node2;

/**
 * Told what a {@link GraphTraversal} reaches; false from visitEdge or endLevel stops it.
 */
interface Visitor {
	void visitNode(Node2 start);

	void startLevel(int depth);

	void onCandidate(Node2 origin, Edge edge, Node2 other, int depth);

	boolean visitEdge(Node2 origin, Edge edge, Node2 other, int depth);

	boolean endLevel(int depth);
}
