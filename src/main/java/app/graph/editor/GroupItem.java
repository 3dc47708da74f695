package app.graph.editor;

import java.util.List;

/**
 * A run of nodes of a group context; hidden when all of them are.
 */
class GroupItem {
	private final GroupContext context;
	final List nodes;

	GroupItem(GroupContext context, List nodes) {
		this.context = context;
		this.nodes = nodes;
	}

	/**
	 * An empty run counts as hidden, since containsAll of an empty list is true.
	 */
	boolean isHidden() {
		return context.hidden.containsAll(nodes);
	}
}
