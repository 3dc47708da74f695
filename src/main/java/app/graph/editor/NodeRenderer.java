package app.graph.editor;

import app.graph.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Shows snapping in a view: a snap line through each node of the winning entry.
 */
public class NodeRenderer {
	private final View view;
	private final Color highlightColor;

	public NodeRenderer(View view, Color highlightColor) {
		this.view = view;
		this.highlightColor = highlightColor;
	}

	public View getView() {
		return view;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	/** A horizontal snap line runs through the node's center across its width, else vertically. */
	static void paintNode(NodeRenderer renderer, Graphics2D g, Cache cache, Node node, boolean horizontal) {
		Debug v = cache.getData(node);
		// Example: a node at 10,20 of size 40 by 30 has its center at 30,35.
		double cx = v.getX() + v.getWidth() / 2, cy = v.getY() + v.getHeight() / 2;
		g.draw(horizontal ? new Line2D.Double(v.getX(), cy, v.getX() + v.getWidth(), cy)
				: new Line2D.Double(cx, v.getY(), cx, v.getY() + v.getHeight()));
	}

	static Rectangle2D nodeBounds(NodeRenderer renderer, Cache cache, Node node, boolean horizontal) {
		Debug v = cache.getData(node);
		// A rectangle of zero height or zero width that covers the same line paintNode draws.
		return horizontal ? new Rectangle2D.Double(v.getX(), v.getY() + v.getHeight() / 2, v.getWidth(), 0)
				: new Rectangle2D.Double(v.getX() + v.getWidth() / 2, v.getY(), 0, v.getHeight());
	}
}
