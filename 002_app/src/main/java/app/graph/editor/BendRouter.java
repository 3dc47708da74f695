package app.graph.editor;

/**
 * Routes the bends of edges with the components of its routing context.
 */
public class BendRouter {
	private RoutingContext context;
	int contextChanges;

	static RoutingContext getContext(BendRouter router) {
		return router.context;
	}

	static void setContext(BendRouter router, RoutingContext context) {
		router.context = context;
	}

	/** Counts the context changes. */
	void contextChanged() {
		contextChanges++;
	}
}
