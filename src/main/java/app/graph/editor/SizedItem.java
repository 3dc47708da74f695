package app.graph.editor;

/**
 * An item whose size a {@link SizeRule} keeps; its box answers hit tests.
 */
public interface SizedItem {
	/**
	 * Both shown size rules answer contains from this box.
	 */
	LabelLayout getBox();
}
