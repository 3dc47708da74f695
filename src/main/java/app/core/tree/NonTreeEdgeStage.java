package app.core.tree;

import app.core.EdgeBundling;
import app.core.LayoutGraph;
import app.core.routing.EdgeRouter;
import app.geom.PointMath;
import app.graph.DataProvider;
import app.graph.Edge;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Routes the edges a tree layout left out of its tree: it marks them under the edge subset key
 * (the router's own if none is set), lets the router route the marked edges, then bundles them if
 * bundling is on.
 */
public class NonTreeEdgeStage {
	/**
	 * Called while the fields are still being set, so getDefaultRouter reads none of them.
	 */
	private EdgeRouter router = getDefaultRouter();
	private Object edgeSubsetKey;
	private final EdgeBundling edgeBundling = new EdgeBundling();

	public void setRouter(EdgeRouter router) {
		this.router = router;
	}

	public EdgeRouter getRouter() {
		return router;
	}

	public void setEdgeSubsetKey(Object key) {
		edgeSubsetKey = key;
	}

	public EdgeBundling getEdgeBundling() {
		return edgeBundling;
	}

	/** A router that draws edges straight, without bends. */
	public EdgeRouter getDefaultRouter() {
		return new EdgeRouter() {
			// A fresh key per router, so two default routers never share marks.
			private final Object key = new Object();

			public Object getEdgeSubsetKey() {
				return key;
			}

			protected void route(LayoutGraph g, Edge e) {
				g.setPath(e, Collections.<PointMath>emptyList());
			}
		};
	}

	void route(LayoutGraph g, List<Edge> edges, PointMath center) {
		// Routers using the base doRoute read only their own subset key, so a custom key must
		// equal it for the marks to count.
		Object key = edgeSubsetKey != null ? edgeSubsetKey : router.getEdgeSubsetKey();
		DataProvider before = g.getDataProvider(key);
		// A copy in a set gives quick lookups and stays the same if the list changes later.
		final Set<Edge> marked = new HashSet<Edge>(edges);
		g.addDataProvider(key, new DataProvider() {
			public Object get(Object e) {
				return Boolean.valueOf(marked.contains(e));
			}
		});
		// The earlier provider under the key comes back, or ours is removed, even when routing
		// throws.
		try {
			router.doRoute(g);
		} finally {
			if (before != null) {
				g.addDataProvider(key, before);
			} else {
				g.removeDataProvider(key);
			}
		}
		// Runs after routing, so when bundling is on its bends replace the routed ones.
		edgeBundling.bundle(g, edges, center);
	}
}
