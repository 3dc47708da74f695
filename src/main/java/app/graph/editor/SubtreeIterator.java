package app.graph.editor;

import app.graph.Node2;
import app.tree.view.GroupManager;

/**
 * Iterates the items (chosen by flags) of all nodes nested in a group node, depth first.
 */
class SubtreeIterator extends GroupIterator {
	private final Node2 root;

	SubtreeIterator(ViewState owner, GroupManager graph, int flags, Node2 root) {
		super(owner, graph, flags);
		this.root = root;
	}

	static Node2 getRoot(SubtreeIterator iterator) {
		return iterator.root;
	}

	void expandGroups() {
		pending.add(new SubtreeChecker(this));
	}
}
