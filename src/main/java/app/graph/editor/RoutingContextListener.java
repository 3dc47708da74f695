package app.graph.editor;

/**
 * Told when its routing context is applied to a router.
 */
public interface RoutingContextListener {
	/**
	 * Called by apply after the router already holds the new context.
	 */
	void contextActivated(BendRouter router);
}
