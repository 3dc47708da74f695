package app.core.routing;

import app.core.LayoutGraph;
import app.graph.DataProvider;
import app.graph.Edge;

/**
 * Routes the edges that the provider under its subset key marks (Boolean.TRUE).
 */
public abstract class EdgeRouter {
	public abstract Object getEdgeSubsetKey();

	protected abstract void route(LayoutGraph g, Edge e);

	public void doRoute(LayoutGraph g) {
		DataProvider subset = g.getDataProvider(getEdgeSubsetKey());
		for (Object e : g.getEdges()) {
			// Without a provider under the key nothing is routed; only Boolean.TRUE marks an edge.
			if (subset != null && Boolean.TRUE.equals(subset.get(e))) {
				route(g, (Edge) e);
			}
		}
	}
}
