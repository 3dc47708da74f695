package app.graph.editor;

import java.awt.event.MouseEvent;

/**
 * The recorded mouse events of one click on an item, and the selection it was made in.
 */
public class ClickSequence {
	private final Item item;
	/**
	 * Null marks an event that was not recorded. ClickReplayer stops the replay there, except for
	 * the drag, which it skips.
	 */
	MouseEvent press;
	MouseEvent drag;
	MouseEvent release;
	MouseEvent click;
	private final SelectionModel selection;
	int selectionChanges;

	public ClickSequence(Item item, SelectionModel selection) {
		this.item = item;
		this.selection = selection;
	}

	Item startItem() {
		return item;
	}

	MouseEvent getPress() {
		return press;
	}

	MouseEvent getDrag() {
		return drag;
	}

	MouseEvent getRelease() {
		return release;
	}

	MouseEvent getClick() {
		return click;
	}

	static SelectionModel selectionOf(ClickSequence sequence) {
		return sequence.selection;
	}

	/** Counts the selection changes seen. */
	void onSelectionChanged() {
		// An int counter. It wraps to negative past Integer.MAX_VALUE.
		selectionChanges++;
	}
}
