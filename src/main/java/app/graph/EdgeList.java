package app.graph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A list of edges.
 */
public class EdgeList extends NodeList {
	public ListNode append(Edge e) {
		return addLast(e);
	}

	public EdgeCursor cursor() {
		List all = new ArrayList();
		// A snapshot of the values, so later list changes do not reach the cursor.
		for (ListNode c = head; c != null; c = c.next) {
			all.add(c.value);
		}
		return new EdgeCursor(all);
	}

	/** Orders the edges; the cells keep their places and take the sorted values. */
	public void sort(Comparator c) {
		List all = new ArrayList();
		for (ListNode cell = head; cell != null; cell = cell.next) {
			all.add(cell.value);
		}
		// List.sort is stable, so equal edges keep their order.
		all.sort(c);
		int i = 0;
		for (ListNode cell = head; cell != null; cell = cell.next) {
			cell.value = all.get(i++);
		}
	}

	/** Drops an edge that is in the list more than once, keeping its first cell. */
	public void trim() {
		List seen = new ArrayList();
		for (ListNode cell = head; cell != null;) {
			// Read before removal, as removeCell clears the cell's neighbours.
			ListNode next = cell.next;
			// Duplicates are found by equals.
			if (seen.contains(cell.value)) {
				removeCell(cell);
			} else {
				seen.add(cell.value);
			}
			cell = next;
		}
	}
}
