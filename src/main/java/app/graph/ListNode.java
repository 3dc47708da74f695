package app.graph;

/**
 * A cell of a {@link NodeList}: its value and its neighbours. A removed cell has no neighbours.
 */
public class ListNode {
	/**
	 * Package fields, so the lists relink cells directly.
	 */
	Object value;
	ListNode prev;
	ListNode next;

	ListNode(Object value) {
		this.value = value;
	}

	public Object value() {
		return value;
	}

	/** The cell after this one, or null. */
	public ListNode next() {
		return next;
	}

	/** The cell before this one, or null. */
	public ListNode prev() {
		return prev;
	}
}
