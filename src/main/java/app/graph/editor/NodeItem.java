package app.graph.editor;

import app.graph.Node2;

/**
 * A node of a group context.
 */
class NodeItem {
	private final GroupContext context;
	final Node2 node;

	NodeItem(GroupContext context, Node2 node) {
		this.context = context;
		this.node = node;
	}

	boolean isHidden() {
		return context.hidden.contains(node);
	}
}
