package app.tree.view;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A tree model event held back during a batch, with its kind: 0 removed, 1 inserted, 2 changed.
 */
class PendingEvent {
	final TreeModelEvent event;
	private final byte kind;

	PendingEvent(TreeModelEvent event, byte kind) {
		this.event = event;
		this.kind = kind;
	}

	/**
	 * Any kind other than 0 or 1 is delivered as a change. A listener that is not a
	 * TreeModelListener makes toArray throw ArrayStoreException.
	 */
	void dispatch(List listeners) {
		TreeModelListener[] all = (TreeModelListener[]) listeners.toArray(new TreeModelListener[0]);
		for (int i = 0; i < all.length; i++) {
			if (kind == 0) {
				all[i].treeNodesRemoved(event);
			} else if (kind == 1) {
				all[i].treeNodesInserted(event);
			} else {
				all[i].treeNodesChanged(event);
			}
		}
	}
}
