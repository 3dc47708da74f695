package app.layout;

import app.geom.PointMath;

/**
 * The geometry of an edge in a layout graph: its end points, relative to the centers of its
 * source and target nodes, and its bends.
 */
public class EdgeLayout {
	/**
	 * The default (0, 0) ends lie on the node centers. The setters store the given point itself,
	 * not a copy.
	 */
	private PointMath sourcePoint = new PointMath(0, 0);
	private PointMath targetPoint = new PointMath(0, 0);
	final PolylineBuilder bends = new PolylineBuilder();

	public PointMath getSourcePoint() {
		return sourcePoint;
	}

	public void setSourcePoint(PointMath p) {
		sourcePoint = p;
	}

	public PointMath getTargetPoint() {
		return targetPoint;
	}

	public void setTargetPoint(PointMath p) {
		targetPoint = p;
	}
}
