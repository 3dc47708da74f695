package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints something on a view and tells the area it covers.
 */
public interface Painter {
	void paint(Graphics2D g);

	/**
	 * PainterList passes these results to Rectangle.union, so returning null can throw there.
	 */
	Rectangle getBounds();
}
