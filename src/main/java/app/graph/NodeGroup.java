package app.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered group of nodes, such as a layer.
 */
public class NodeGroup extends NodeList {
	/** A cursor over the nodes of the group. */
	public NodeCursor nodes() {
		// A snapshot, so later changes to the group do not reach the cursor.
		List all = new ArrayList();
		for (ListNode c = head; c != null; c = c.next) {
			all.add(c.value);
		}
		return new NodeCursor(all);
	}
}
