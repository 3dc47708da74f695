package app.graph.editor;

/**
 * Marks the constructor of a layout stage that only its owner calls.
 */
final class LayoutStageAccess {
	/**
	 * Private, so other classes cannot create an instance.
	 */
	private LayoutStageAccess() {
	}
}
