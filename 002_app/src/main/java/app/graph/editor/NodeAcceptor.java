package app.graph.editor;

import app.graph.Node2;

/**
 * Decides whether a node of a view is taken.
 */
interface NodeAcceptor {
	boolean accept(ViewState view, Node2 node);
}
