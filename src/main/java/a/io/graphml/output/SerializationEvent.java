package a.io.graphml.output;

/**
 * Asks serializers to write an item with the event's writer.
 */
public class SerializationEvent {
	private final Object item;
	private final XmlWriter writer;
	/**
	 * False until a serializer calls setHandled(true).
	 */
	private boolean handled;

	public SerializationEvent(Object item, XmlWriter writer) {
		this.item = item;
		this.writer = writer;
	}

	public Object getItem() {
		return item;
	}

	public XmlWriter getWriter() {
		return writer;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	public boolean isHandled() {
		return handled;
	}
}
