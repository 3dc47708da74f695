package app.graph.editor;

/**
 * Listens to a view's interaction; can be switched off and reset.
 */
public interface InteractionListener {
	void setEnabled(boolean enabled);

	void reset();
}
