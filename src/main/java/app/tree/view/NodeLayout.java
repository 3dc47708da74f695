package app.tree.view;

import app.graph.layout.NodeInsets;

import java.awt.geom.Rectangle2D;

/**
 * The layout data of a node view: the bounds its layout gave it and the insets it keeps free.
 */
public class NodeLayout {
	/**
	 * Rectangle2D treats this -1 by -1 rectangle as empty until setBounds replaces it.
	 */
	Rectangle2D bounds = new Rectangle2D.Double(0, 0, -1, -1);
	NodeInsets insets = new NodeInsets(0, 0, 0, 0);

	public Rectangle2D getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle2D bounds) {
		// The given rectangle is stored, not a copy, so later changes to it show through
		// getBounds.
		this.bounds = bounds;
	}

	public NodeInsets getInsets() {
		return insets;
	}
}
