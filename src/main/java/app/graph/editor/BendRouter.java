package app.graph.editor;

import app.graph.EdgeCursor;

/**
 * Routes the bends of the edges of a graph with the components of its routing context.
 */
public class BendRouter {
	private final Cache graph;
	private RoutingContext context;

	public BendRouter(Cache graph) {
		this.graph = graph;
	}

	static RoutingContext getContext(BendRouter router) {
		return router.context;
	}

	static void setContext(BendRouter router, RoutingContext context) {
		router.context = context;
	}

	/** Every edge gets the path that the new context's path calculator computes. */
	void contextChanged() {
		// context must be set first. Each edge's bends are replaced, and an empty path removes
		// them all.
		for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
			graph.setPath(c.edge(), context.pathCalculator.calculatePath(graph, c.edge()));
		}
	}
}
