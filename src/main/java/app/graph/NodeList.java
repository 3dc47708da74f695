package app.graph;

/**
 * A doubly linked list of objects whose cells can be held and removed.
 */
public class NodeList {
	/**
	 * head and tail are null exactly when the list is empty; size counts the linked cells.
	 */
	ListNode head;
	ListNode tail;
	int size;

	public ListNode head() {
		return head;
	}

	public ListNode tail() {
		return tail;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public ListNode add(Object o) {
		return addLast(o);
	}

	public ListNode addLast(Object o) {
		ListNode cell = new ListNode(o);
		cell.prev = tail;
		if (tail != null) {
			tail.next = cell;
		} else {
			head = cell;
		}
		tail = cell;
		size++;
		return cell;
	}

	public ListNode addFirst(Object o) {
		if (head == null) {
			return addLast(o);
		}
		return insertBefore(o, head);
	}

	/** Inserts o before the given cell of this list. */
	public ListNode insertBefore(Object o, ListNode cell) {
		ListNode c = new ListNode(o);
		// cell must be in this list; tail never changes here, since the new cell lies before an
		// existing one.
		c.next = cell;
		c.prev = cell.prev;
		if (cell.prev != null) {
			cell.prev.next = c;
		} else {
			head = c;
		}
		cell.prev = c;
		size++;
		return c;
	}

	/** Takes the cell out of this list. */
	public void removeCell(ListNode cell) {
		// cell must be in this list and still linked, or head, tail and size go wrong.
		if (cell.prev != null) {
			cell.prev.next = cell.next;
		} else {
			head = cell.next;
		}
		if (cell.next != null) {
			cell.next.prev = cell.prev;
		} else {
			tail = cell.prev;
		}
		// Cleared neighbours mark the cell as removed.
		cell.prev = null;
		cell.next = null;
		size--;
	}

	/** The value of the last cell. */
	public Object lastValue() {
		// Null both for an empty list and for a null value.
		return tail == null ? null : tail.value;
	}

	/** The value of the first cell. */
	public Object firstValue() {
		return head == null ? null : head.value;
	}
}
