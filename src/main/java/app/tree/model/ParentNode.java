package app.tree.model;

import app.tree.view.GroupManager;

/**
 * The group of one group node (null: the top level) in a group manager.
 */
public class ParentNode implements GroupNode {
	private final GroupManager groups;
	private final app.graph.Node node;

	public ParentNode(GroupManager groups, app.graph.Node node) {
		this.groups = groups;
		// node may be null, which stands for the top level.
		this.node = node;
	}

	public ChildCursor getChildren() {
		// Each call builds a new cursor from the current hierarchy, so it reflects changes made
		// since the last call.
		return groups.getChildCursor(node);
	}

	public app.graph.Node getNode() {
		return node;
	}
}
