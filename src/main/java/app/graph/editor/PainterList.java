package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Paints its painters in order; covers the union of their areas.
 */
public class PainterList implements Painter {
	final List painters = new ArrayList();

	public void add(Painter painter) {
		painters.add(painter);
	}

	public void paint(Graphics2D g) {
		for (int i = 0; i < painters.size(); i++) {
			((Painter) painters.get(i)).paint(g);
		}
	}

	public Rectangle getBounds() {
		Rectangle bounds = null;
		for (int i = 0; i < painters.size(); i++) {
			Rectangle r = ((Painter) painters.get(i)).getBounds();
			bounds = bounds == null ? r : bounds.union(r);
		}
		// An empty list yields (0, 0, -1, -1) rather than null; Rectangle.union treats a negative
		// size as no area.
		return bounds == null ? new Rectangle(0, 0, -1, -1) : bounds;
	}
}
