package app.graph.editor;

import app.graph.Node;

/**
 * A node of a group context.
 */
class NodeItem {
	private final GroupContext context;
	final Node node;

	NodeItem(GroupContext context, Node node) {
		this.context = context;
		this.node = node;
	}

	boolean isHidden() {
		return context.hidden.contains(node);
	}
}
