package app.graph.editor;

/**
 * Edits a view; its {@link DragScrollAction} scrolls it while a drag is held.
 */
public class EditorController {
	/**
	 * Static, so one flag is shared by every controller.
	 */
	private static boolean fallback;
	View view;
	/**
	 * Built in the field initializer, which runs before the constructor sets view.
	 */
	final DragScrollAction dragScroll = new DragScrollAction(this);

	public EditorController(View view) {
		this.view = view;
	}

	static boolean isFallback() {
		return fallback;
	}

	static void setFallback(boolean value) {
		fallback = value;
	}
}
