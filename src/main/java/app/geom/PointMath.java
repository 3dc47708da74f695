package app.geom;

/**
 * A point of the plane, and plane point arithmetic.
 */
public final class PointMath {
	public final double x;
	public final double y;

	public PointMath(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Gives the same value as the field y.
	 */
	public double yValue() {
		return y;
	}

	/**
	 * Math.hypot keeps the squared differences from overflowing.
	 */
	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	public boolean equals(Object o) {
		return o instanceof PointMath && ((PointMath) o).x == x && ((PointMath) o).y == y;
	}

	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
