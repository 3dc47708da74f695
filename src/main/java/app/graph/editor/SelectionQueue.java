package app.graph.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of selected handles, taken at one moment. pop takes the head off; the cursor
 * (hasCurrent, current, next, prev, toLast) walks what is left, and discard puts it back on the
 * head.
 */
public class SelectionQueue {
	private final List handles;
	private int cursor;

	SelectionQueue(List handles) {
		// The list is copied, so later changes to the caller's list do not reach the queue.
		this.handles = new ArrayList(handles);
	}

	public boolean isEmpty() {
		return handles.isEmpty();
	}

	public EdgeHandle pop() {
		// Throws IndexOutOfBoundsException when the queue is empty. The cursor index is not
		// shifted by the removal.
		return (EdgeHandle) handles.remove(0);
	}

	public void discard() {
		cursor = 0;
	}

	public boolean hasCurrent() {
		return cursor >= 0 && cursor < handles.size();
	}

	public Object current() {
		return handles.get(cursor);
	}

	public void next() {
		cursor++;
	}

	public void prev() {
		cursor--;
	}

	public void toLast() {
		cursor = handles.size() - 1;
	}
}
