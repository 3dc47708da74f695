package app.graph.editor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A Swing view of a graph: its component, zoom, the world point at its center, its modes and its
 * items.
 */
public class View implements Viewable {
	private final Cache cache;
	// Draws the painters of TextLabel on top, in graph coordinates.
	private final JComponent component = new JPanel() {
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// A copy, so the scale and translate do not carry over to other painting. It is
			// disposed afterwards.
			Graphics2D graphics = (Graphics2D) g.create();
			// Scaling comes before translating, so the shift is in world units: the point at
			// getLocation lands on the component's origin.
			graphics.scale(zoom, zoom);
			graphics.translate(-View.this.getLocation().getX(), -View.this.getLocation().getY());
			TextLabel.painters.paint(graphics);
			graphics.dispose();
		}
	};
	final List modes = new ArrayList();
	final List items = new ArrayList();
	private double zoom = 1;
	private double centerX;
	private double centerY;

	public View(Cache cache) {
		this.cache = cache;
		// The view registers itself with the cache when it is constructed.
		cache.views.add(this);
	}

	public Cache getCache() {
		return cache;
	}

	/** The graph shown. */
	public Cache getTarget() {
		return cache;
	}

	public JComponent getComponent() {
		return component;
	}

	public void addViewMode(Mode mode) {
		modes.add(mode);
	}

	public void removeViewMode(Mode mode) {
		modes.remove(mode);
	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		// getLocation and setLocation divide by zoom, so it must not be 0.
		this.zoom = zoom;
	}

	public double getScale() {
		return zoom;
	}

	public Point2D getCenter() {
		return new Point2D.Double(centerX, centerY);
	}

	public void setCenter(double x, double y) {
		centerX = x;
		centerY = y;
	}

	/** The world point at the component's top left corner. */
	public Point2D getLocation() {
		// Example: center (100, 50), a 200 by 100 component and zoom 2 give location (50, 25).
		return new Point2D.Double(centerX - component.getWidth() / (2 * zoom), centerY - component.getHeight() / (2 * zoom));
	}

	public void setLocation(double x, double y) {
		// The inverse of getLocation for the current size and zoom. A later resize moves the
		// location while the center stays.
		setCenter(x + component.getWidth() / (2 * zoom), y + component.getHeight() / (2 * zoom));
	}

	public void repaint() {
		component.repaint();
	}

	public Iterator getItems() {
		return items.iterator();
	}
}
