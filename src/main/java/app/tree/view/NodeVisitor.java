package app.tree.view;

import app.graph.Node2;

/**
 * Callback for each node a traversal visits.
 */
public interface NodeVisitor {
	public abstract void visitNode(Node2 node);
}
