package app.graph.editor;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;

/**
 * A hyperlink event in the text of a label.
 */
public class LabelHyperlinkEvent extends HyperlinkEvent {
	private final Label label;

	public LabelHyperlinkEvent(Object source, EventType type, URL url, String description, Element element, Label label) {
		// HyperlinkEvent keeps the type, URL, description and source element.
		super(source, type, url, description, element);
		this.label = label;
	}
}
