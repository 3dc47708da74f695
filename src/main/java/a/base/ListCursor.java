package a.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the items a list held when the cursor was made: ok tells whether an item is current,
 * current gives it, next moves on.
 */
public class ListCursor {
	private final List items;
	private int position;

	ListCursor(List items) {
		// Copies the list, so appends or removals after this do not change the walk.
		this.items = new ArrayList(items);
	}

	public boolean ok() {
		return position < items.size();
	}

	public Object current() {
		return items.get(position);
	}

	public void next() {
		position++;
	}
}
