package a.io.graphml.input;

/**
 * Reads an object from a GraphML XML node.
 */
public interface ObjectDeserializer {
	/**
	 * Throws when the node cannot be read as an object.
	 */
	void deserialize(DeserializationEvent event) throws DeserializationException;
}
