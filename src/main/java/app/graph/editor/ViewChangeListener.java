package app.graph.editor;

/**
 * Told when a render context's current view changes.
 */
public interface ViewChangeListener {
	void currentViewChanged(Viewable view);
}
