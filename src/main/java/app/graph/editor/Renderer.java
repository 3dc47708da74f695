package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints node views.
 */
class Renderer {
	Rectangle boundsOf(Debug item) {
		// Floors the origin and adds one to the ceiled size. Example: x 1.5 and width 10.2 give x
		// 1 and width 12.
		return new Rectangle((int) Math.floor(item.getX()), (int) Math.floor(item.getY()),
				(int) Math.ceil(item.getWidth()) + 1, (int) Math.ceil(item.getHeight()) + 1);
	}

	void paintItem(Graphics2D g, Debug item) {
		item.paint(g);
	}
}
