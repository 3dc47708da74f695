package a.geom;

/**
 * A fixed point in world coordinates.
 */
public class Anchor {
	private final double x;
	private final double y;

	/**
	 * Both coordinates are fixed at construction.
	 */
	public Anchor(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
