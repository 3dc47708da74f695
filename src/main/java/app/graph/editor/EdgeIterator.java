package app.graph.editor;

/**
 * One step of a batch iterator: advance collects the next items and returns true once the step
 * is done.
 */
interface EdgeIterator {
	/**
	 * Returning false keeps the step in place, and the caller calls it again while no items were
	 * added; true means the step is finished and can be dropped.
	 */
	boolean advance();
}
