package app.geom;

import java.awt.geom.Rectangle2D;

/**
 * Rectangle helpers. A rectangle with a negative width or height is empty.
 */
public final class GeometryUtil {
	private GeometryUtil() {
	}

	/**
	 * Stores in dest the smallest rectangle holding both; an empty one is left out. dest may be
	 * r1 or r2.
	 */
	public static void union(Rectangle2D r1, Rectangle2D r2, Rectangle2D dest) {
		// r1 is checked first, so when both are empty dest takes r2.
		if (r1.getWidth() < 0 || r1.getHeight() < 0) {
			dest.setRect(r2);
		} else if (r2.getWidth() < 0 || r2.getHeight() < 0) {
			dest.setRect(r1);
		} else {
			Rectangle2D.union(r1, r2, dest);
		}
	}
}
