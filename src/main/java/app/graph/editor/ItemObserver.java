package app.graph.editor;

/**
 * Told when its item is added or removed.
 */
interface ItemObserver {
	void notifyAdded();

	void notifyRemoved();
}
