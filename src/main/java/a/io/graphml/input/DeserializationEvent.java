package a.io.graphml.input;

import org.w3c.dom.Node;

/**
 * Asks deserializers for the object an XML node stands for; the first result counts.
 */
public class DeserializationEvent {
	private final Node xmlNode;
	private Object result;

	public DeserializationEvent(Node xmlNode) {
		this.xmlNode = xmlNode;
	}

	public Node getXmlNode() {
		return xmlNode;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Null until some deserializer sets a result.
	 */
	public Object getResult() {
		return result;
	}
}
