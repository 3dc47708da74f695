package app.graph.editor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Fills a path in one color and outlines it in another.
 */
public class ColoredPathPainter implements Painter {
	final Shape path;
	final Color fill;
	final Color line;

	public ColoredPathPainter(Shape path, Color fill, Color line) {
		this.path = path;
		this.fill = fill;
		this.line = line;
	}

	/**
	 * The fill comes first so the outline is drawn on top. The color is left set to line.
	 */
	public void paint(Graphics2D g) {
		g.setColor(fill);
		g.fill(path);
		g.setColor(line);
		g.draw(path);
	}

	public Rectangle getBounds() {
		return path.getBounds();
	}
}
