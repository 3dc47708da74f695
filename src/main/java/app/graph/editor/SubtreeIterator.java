package app.graph.editor;

import app.graph.Node;
import app.tree.view.GroupManager;

/**
 * Iterates the items (chosen by flags) of all nodes nested in a group node, depth first.
 */
class SubtreeIterator extends GroupIterator {
	private final Node root;

	SubtreeIterator(ViewState owner, GroupManager graph, int flags, Node root) {
		super(owner, graph, flags);
		this.root = root;
	}

	static Node getRoot(SubtreeIterator iterator) {
		return iterator.root;
	}

	/**
	 * Adds one checker for the root. Group children add their own steps to pending as they are
	 * reached.
	 */
	void expandGroups() {
		pending.add(new SubtreeChecker(this));
	}
}
