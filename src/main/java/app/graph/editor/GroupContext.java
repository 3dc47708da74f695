package app.graph.editor;

import app.graph.Node;
import app.tree.view.GroupManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The siblings of a root node, collected in batches as node and group items; hidden nodes are
 * left out.
 */
class GroupContext {
	final GroupManager graph;
	final Node root;
	final List items = new ArrayList();
	final List groupNodes = new ArrayList();
	/**
	 * Nodes in this set are left out of the items, and GroupItem reads it to decide whether a run
	 * is hidden.
	 */
	final Set hidden = new HashSet();

	GroupContext(GroupManager graph, Node root) {
		this.graph = graph;
		this.root = root;
	}
}
