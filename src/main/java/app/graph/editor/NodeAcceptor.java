package app.graph.editor;

import app.base.Node;

/**
 * Decides whether a node of a view is taken.
 */
interface NodeAcceptor {
	boolean accept(ViewState view, Node node);
}
