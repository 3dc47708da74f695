package app.graph.editor;

/**
 * Attached to a view, the listener that drives it and a node view.
 */
public interface Attachable {
	/**
	 * ClickReplayer keeps only weak references to the view and listener given here.
	 */
	void attach(View view, InteractionListener listener, Debug node);
}
