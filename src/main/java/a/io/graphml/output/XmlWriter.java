package a.io.graphml.output;

import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes GraphML XML to a character stream. Each element declares its namespace as the default
 * one.
 */
public class XmlWriter {
	private final XMLStreamWriter out;

	public XmlWriter(Writer writer) {
		try {
			out = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
		} catch (XMLStreamException e) {
			// Stream errors are rethrown unchecked, so callers need no XMLStreamException
			// handling.
			throw new IllegalStateException(e);
		}
	}

	public XmlWriter writeStartElement(String localName, String namespace) {
		try {
			out.writeStartElement("", localName, namespace);
			// Declares the namespace as default on this element even when its parent already
			// declares it.
			out.writeDefaultNamespace(namespace);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public XmlWriter writeAttribute(String name, double value) {
		// Double.toString gives, for example, 30.0, and 1.0E7 for ten million.
		return writeAttribute(name, Double.toString(value));
	}

	public XmlWriter writeAttribute(String name, int value) {
		return writeAttribute(name, Integer.toString(value));
	}

	private XmlWriter writeAttribute(String name, String value) {
		try {
			out.writeAttribute(name, value);
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	public XmlWriter writeEndElement() {
		try {
			out.writeEndElement();
			// Flushes after every end element, so the text reaches the Writer at once.
			out.flush();
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}
}
