package app.graph.editor;

import java.awt.Graphics2D;

/**
 * Paints the nodes and edges of a graph.
 */
interface GraphPainter {
	/**
	 * Implementations return the graph whose views paintEdge and paintNode draw.
	 */
	ViewGraph getGraph();

	void paintEdge(Graphics2D g, Event edge);

	void paintNode(Graphics2D g, Debug node);
}
