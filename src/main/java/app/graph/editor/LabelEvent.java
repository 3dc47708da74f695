package app.graph.editor;

import java.util.EventObject;

/**
 * An event on a label.
 */
public class LabelEvent extends EventObject {
	public LabelEvent(Object source) {
		// source is the object the event comes from; EventObject rejects a null source.
		super(source);
	}
}
