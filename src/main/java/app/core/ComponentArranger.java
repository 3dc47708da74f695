package app.core;

import app.geom.PointMath;
import app.graph.Node;

import java.util.List;

/**
 * Arranges the separately laid out components of a graph in a row, left to right, a spacing apart.
 */
public class ComponentArranger {
	static final double SPACING = 40;

	private byte mode;

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	/** Moves each component (a list of nodes) to the right of the one before. */
	public void arrange(LayoutGraph g, List<List<Node>> components) {
		double right = 0;
		boolean first = true;
		for (List<Node> c : components) {
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
			for (Node n : c) {
				minX = Math.min(minX, g.getCenter(n).x);
				maxX = Math.max(maxX, g.getCenter(n).x);
			}
			// The first component stays put; each later one starts SPACING right of the previous
			// rightmost center. Right 100 and minX 10 give dx 130.
			double dx = first ? 0 : right + SPACING - minX;
			for (Node n : c) {
				PointMath p = g.getCenter(n);
				g.setCenter(n, p.x + dx, p.y);
			}
			// Centers, not bounds, are compared, so node widths do not widen the gap.
			right = maxX + dx;
			first = false;
		}
	}
}
