package app.graph.editor;

import app.geom.PointMath;

/**
 * Places a port on a node box by a ratio of the box's width and height from its center; each
 * ratio lies in -0.5..0.5, so the port stays on or in the box.
 */
public class PortModel {
	/** The placement of this model nearest to the anchor, in graph coordinates, on the registry's box. */
	public PortSegment locate(ModelRegistry reg, PointMath anchor) {
		// Example: box x 0, width 40, anchor x 30 gives (30 - 0 - 20) / 40 = 0.25. A zero width or
		// height gives ratio 0 instead of dividing by zero.
		double rx = reg.width == 0 ? 0 : (anchor.x - reg.x - reg.width / 2) / reg.width;
		double ry = reg.height == 0 ? 0 : (anchor.y - reg.y - reg.height / 2) / reg.height;
		return new PortSegment(this, clamp(rx), clamp(ry));
	}

	private static double clamp(double r) {
		return Math.max(-0.5, Math.min(0.5, r));
	}

	/** Where the placement puts the port on the registry's box, relative to the box center. */
	PointMath pointOf(ModelRegistry reg, PortSegment placement) {
		return new PointMath(placement.ratioX * reg.width, placement.ratioY * reg.height);
	}
}
