package app.graph.editor;

import java.awt.Graphics2D;

/**
 * A view part that paints edge and node views with its paint info.
 */
class PaintableView {
	private final PaintInfo paintInfo;

	PaintableView(PaintInfo paintInfo) {
		this.paintInfo = paintInfo;
	}

	PaintInfo getPaintInfo() {
		return paintInfo;
	}

	/**
	 * Delegates to the view itself; the paint info is not consulted here.
	 */
	void paint(Graphics2D g, Event edge) {
		edge.paint(g);
	}

	void paint(Graphics2D g, Debug node) {
		node.paint(g);
	}
}
