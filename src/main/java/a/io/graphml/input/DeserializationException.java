package a.io.graphml.input;

/**
 * A GraphML node could not be read.
 */
public class DeserializationException extends Exception {
	/**
	 * Carries only a message; no cause is attached.
	 */
	public DeserializationException(String message) {
		super(message);
	}
}
