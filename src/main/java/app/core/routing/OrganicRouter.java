package app.core.routing;

import app.core.LayoutGraph;
import app.geom.PointMath;
import app.graph.Edge;

import java.util.Collections;

/**
 * Routes each edge as a gentle curve: one bend beside its middle, a tenth of its length to the
 * left of its direction.
 */
public class OrganicRouter extends EdgeRouter {
	public static final Object EDGE_SUBSET_KEY = "app.core.routing.OrganicRouter.EDGE_SUBSET_KEY";

	public Object getEdgeSubsetKey() {
		return EDGE_SUBSET_KEY;
	}

	protected void route(LayoutGraph g, Edge e) {
		PointMath s = g.getCenter(e.source());
		PointMath t = g.getCenter(e.target());
		double dx = t.x - s.x, dy = t.y - s.y;
		// The bend sits off the middle, a quarter turn from the direction: from (0,0) to (100,0)
		// it is at (50,-10).
		g.setPath(e, Collections.singletonList(new PointMath((s.x + t.x) / 2 + dy / 10, (s.y + t.y) / 2 - dx / 10)));
	}
}
