/*
 * Grows a caller-supplied rectangle to cover the endpoints of each visited line, so that after a
 * pass it bounds all of them.
 */
package app.graph.editor;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

class BoundsAccumulator implements LineVisitor {
	private final Rectangle2D bounds;
	private final Renderer renderer;

	BoundsAccumulator(Renderer renderer, Rectangle2D result) {
		this.renderer = renderer;
		this.bounds = result;
	}

	public void accept(Line2D line) {
		// A negative width or height marks an empty rectangle, so the first line seeds the frame
		// from its two endpoints instead of adding to it.
		if (this.bounds.getWidth() < 0.0F || this.bounds.getHeight() < 0.0F) {
			this.bounds.setFrameFromDiagonal(line.getX1(), line.getY1(),
					line.getX2(), line.getY2());
			if (!Debug.DEBUG) {
				return;
			}
		}

		this.bounds.add(line.getX1(), line.getY1());
		this.bounds.add(line.getX2(), line.getY2());
	}
}
