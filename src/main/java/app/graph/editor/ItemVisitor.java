package app.graph.editor;

/**
 * Visits item wrappers.
 */
interface ItemVisitor
{
	/**
	 * Called to visit the given wrapper.
	 */
	void visit(ItemWrapper item);
}
