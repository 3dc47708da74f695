package app.graph.editor;

/**
 * Told when an animation has finished.
 */
public interface Listener {
	void onFinish();
}
