package app.layout;

import app.geom.PointMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bends of an edge, in order from source to target.
 */
public class PolylineBuilder {
	private final List<PointMath> points = new ArrayList<PointMath>();

	public void clear() {
		points.clear();
	}

	public void addPoint(double x, double y) {
		points.add(new PointMath(x, y));
	}

	/**
	 * The returned list is read-only but is a live view, so it shows later addPoint and clear
	 * calls.
	 */
	public List<PointMath> points() {
		return Collections.unmodifiableList(points);
	}
}
