package a.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items in the order they were appended.
 */
public class ItemList {
	private final List items = new ArrayList();

	public void append(Object item) {
		items.add(item);
	}

	/**
	 * Removes only the first equal item, if there is one.
	 */
	public void remove(Object item) {
		items.remove(item);
	}

	public ListCursor cursor() {
		return new ListCursor(items);
	}
}
