package app.graph.editor;

import app.graph.Node;

import java.util.Iterator;

/**
 * Collects the items of the children of one nested group, like {@link SubtreeChecker} does for
 * the root.
 */
final class ChildIteratorStep implements EdgeIterator {
	private final Iterator children;
	private final SubtreeIterator outer;

	ChildIteratorStep(SubtreeIterator outer, Node group) {
		this.outer = outer;
		this.children = outer.graph.getChildren(group);
	}

	/**
	 * Stops once outer.items is non-empty. Returns true only when all children are consumed and no
	 * nested step stayed pending.
	 */
	public boolean advance() {
		boolean abort = false;
		while (children.hasNext() && outer.items.isEmpty()) {
			Node child = (Node) children.next();
			outer.visited.set(child.index());
			outer.collectNodeItems(child);
			if (outer.graph.isGroupNode(child)) {
				// Pushed before it advances, so its own nested steps follow it in pending. It is
				// removed only if it finishes at once.
				ChildIteratorStep step = new ChildIteratorStep(outer, child);
				int index = outer.pending.size();
				outer.pending.add(step);
				abort = true;
				if (step.advance()) {
					outer.pending.remove(index);
					abort = false;
				}
			}
		}
		return !children.hasNext() && !abort;
	}
}
