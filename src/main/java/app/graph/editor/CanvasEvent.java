package app.graph.editor;

/**
 * An event on a view's canvas: a mouse event id, its click count and attached data.
 */
public class CanvasEvent {
	private final int id;
	private final int clickCount;
	private final Object data;

	/**
	 * id holds a MouseEvent id. ClickReplayer replays only when data is a ClickSequence.
	 */
	public CanvasEvent(int id, int clickCount, Object data) {
		this.id = id;
		this.clickCount = clickCount;
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public int getClickCount() {
		return clickCount;
	}

	public Object getData() {
		return data;
	}
}
