package a.io.graphml.output;

/**
 * An object could not be written as GraphML.
 */
public class SerializationException extends Exception {
	/**
	 * Carries only a message; no cause is attached.
	 */
	public SerializationException(String message) {
		super(message);
	}
}
