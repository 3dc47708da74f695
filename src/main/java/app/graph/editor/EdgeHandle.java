package app.graph.editor;

import app.graph.Edge;

/**
 * A handle (bend) on an edge's route; it may be selected.
 */
public class EdgeHandle {
	private final Edge edge;
	/**
	 * The position is fixed at creation. Only the selection can change.
	 */
	private final double x;
	private final double y;
	boolean selected;

	EdgeHandle(Edge edge, double x, double y) {
		this.edge = edge;
		this.x = x;
		this.y = y;
	}

	public Edge getEdge() {
		return edge;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
