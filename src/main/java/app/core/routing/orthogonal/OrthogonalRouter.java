package app.core.routing.orthogonal;

import app.core.LayoutGraph;
import app.core.routing.EdgeRouter;
import app.geom.PointMath;
import app.graph.Edge;

import java.util.Collections;

/**
 * Routes edges with horizontal and vertical segments: one bend, level with the source and plumb
 * with the target. Scope 0 routes every edge, any other scope the marked subset; without
 * rerouting, edges that have bends keep them.
 */
public class OrthogonalRouter extends EdgeRouter {
	/**
	 * Each router has a key of its own, so another router's subset provider is never read as this
	 * one's.
	 */
	private final Object subsetKey = new Object();
	private boolean rerouting;
	private byte scope;

	public void setRerouting(boolean rerouting) {
		this.rerouting = rerouting;
	}

	public void setRoutingScope(byte scope) {
		this.scope = scope;
	}

	public Object getEdgeSubsetKey() {
		return subsetKey;
	}

	public void doRoute(LayoutGraph g) {
		if (scope != 0) {
			super.doRoute(g);
			return;
		}
		// No subset check, so the edges need no marks.
		for (Object e : g.getEdges()) {
			route(g, (Edge) e);
		}
	}

	protected void route(LayoutGraph g, Edge e) {
		// Bends already present stay unless rerouting is on; an edge without bends is routed every
		// time.
		if (!rerouting && !g.getPath(e).isEmpty()) {
			return;
		}
		PointMath s = g.getCenter(e.source());
		PointMath t = g.getCenter(e.target());
		// Ends in a row or column need no bend; source (0,0) and target (30,40) get the bend
		// (30,0).
		g.setPath(e, s.x == t.x || s.y == t.y ? Collections.<PointMath>emptyList()
				: Collections.singletonList(new PointMath(t.x, s.y)));
	}
}
