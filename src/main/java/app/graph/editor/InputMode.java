package app.graph.editor;

/**
 * A mode that takes canvas events; prepare readies it for the next event.
 */
public abstract class InputMode extends Mode {
	/**
	 * Incremented by prepare; this class never resets it.
	 */
	int handledEvents;

	/** Counts the events handled. */
	void prepare() {
		handledEvents++;
	}
}
