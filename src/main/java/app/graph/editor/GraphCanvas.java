package app.graph.editor;

import java.awt.Graphics2D;

/**
 * A canvas that paints a graph's edge and node views.
 */
class GraphCanvas {
	private final ViewGraph graph;

	GraphCanvas(ViewGraph graph) {
		this.graph = graph;
	}

	ViewGraph getGraph() {
		return graph;
	}

	/**
	 * Painting is left to the view itself, and the canvas keeps no state for it.
	 */
	void paintEdge(Graphics2D g, Event edge) {
		edge.paint(g);
	}

	void paintNode(Graphics2D g, Debug node) {
		node.paint(g);
	}
}
