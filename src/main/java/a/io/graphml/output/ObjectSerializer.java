package a.io.graphml.output;

/**
 * Writes an object as GraphML XML.
 */
public interface ObjectSerializer {
	/**
	 * Throws when the item cannot be written.
	 */
	void serialize(SerializationEvent event) throws SerializationException;
}
