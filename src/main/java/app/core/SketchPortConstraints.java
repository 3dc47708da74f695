package app.core;

import app.geom.PointMath;
import app.graph.DataMap;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node;

import java.util.List;

/**
 * Port constraints taken from a drawing: each end gets the side of its node the edge leaves it by.
 */
public class SketchPortConstraints {
	/** Walks the cursor to its end, setting the source and target constraint of each edge. */
	public void assign(LayoutGraph g, EdgeCursor edges, DataMap sourceMap, boolean sourceFixed,
			DataMap targetMap, boolean targetFixed) {
		while (edges.isValid()) {
			Edge e = edges.edge();
			List<PointMath> bends = g.getPath(e);
			PointMath s = g.getCenter(e.source());
			PointMath t = g.getCenter(e.target());
			// The source end faces its first bend, or the target on a straight edge; the target
			// end faces its last bend, or the source.
			sourceMap.set(e, PortConstraint.create(side(s, bends.isEmpty() ? t : bends.get(0)), sourceFixed));
			targetMap.set(e, PortConstraint.create(side(t, bends.isEmpty() ? s : bends.get(bends.size() - 1)), targetFixed));
			// The loop ends only through this step.
			edges.next();
		}
	}

	/** The side of a node at center c that faces the point p; y grows downward. */
	static byte side(PointMath c, PointMath p) {
		double dx = p.x - c.x, dy = p.y - c.y;
		// A tie goes to north or south: dx 3, dy -3 gives 1, north.
		if (Math.abs(dx) > Math.abs(dy)) {
			return dx > 0 ? (byte) 4 : (byte) 8;
		}
		return dy > 0 ? (byte) 2 : (byte) 1;
	}
}
