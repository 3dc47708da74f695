package app.graph.editor;

/**
 * The painters drawn on top of the views.
 */
public class TextLabel {
	/**
	 * Shared by every View, and each view paints all of these painters.
	 */
	static final PainterList painters = new PainterList();

	public static void add(Painter painter) {
		painters.add(painter);
	}

	public static void remove(Painter painter) {
		painters.painters.remove(painter);
	}
}
