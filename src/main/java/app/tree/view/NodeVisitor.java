/*
 * Callback interface that receives one graph Node per visitNode call.
 */
package app.tree.view;

import app.graph.Node;

public interface NodeVisitor {
	public abstract void visitNode(Node node);
}
