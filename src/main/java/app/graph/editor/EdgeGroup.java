package app.graph.editor;

import app.base.Edge;
import app.geom.PointMath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The edges whose ends share a port group, and the one end point they share. The point is open
 * while it was only taken from self-loops.
 */
class EdgeGroup {
	private final List<Edge> starts = new ArrayList<Edge>();
	private final List<Edge> ends = new ArrayList<Edge>();
	private PointMath route;

	/**
	 * True until a point is set, and true again after setRoute(null).
	 */
	boolean needsRoute() {
		return route == null;
	}

	/**
	 * False without a point. Otherwise true only when every start and end edge is a self-loop,
	 * including when both lists are empty.
	 */
	boolean isOpen() {
		if (route == null) {
			return false;
		}
		for (Edge e : starts) {
			if (!e.isSelfLoop()) {
				return false;
			}
		}
		for (Edge e : ends) {
			if (!e.isSelfLoop()) {
				return false;
			}
		}
		return true;
	}

	void setRoute(PointMath p) {
		route = p;
	}

	PointMath route() {
		return route;
	}

	void addStart(Edge e) {
		starts.add(e);
	}

	void addEnd(Edge e) {
		ends.add(e);
	}

	Iterator startEdges() {
		return starts.iterator();
	}

	Iterator endEdges() {
		return ends.iterator();
	}
}
