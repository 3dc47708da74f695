package app.graph.editor;

import app.graph.Edge;
import app.graph.Node;

import java.awt.Rectangle;

/**
 * The views of a cache, with the edge and node at hand.
 * It is a graph too: its edges' ends may belong to port groups (RouteBuilder.find).
 */
public class ViewState extends app.graph.Graph {
	Cache cache;
	Edge edge;
	Node node;

	/**
	 * Leaves cache null, so the view getters and getNodeCount need a cache set before they are
	 * called.
	 */
	ViewState() {
	}

	public ViewState(Cache cache) {
		this.cache = cache;
	}

	public int getNodeCount() {
		return cache.nodeCount();
	}

	public Event getEdgeView(Edge e) {
		return cache.getEdgeView(e);
	}

	public Debug getNodeView(Node n) {
		return cache.getData(n);
	}

	public Edge getEdge() {
		return edge;
	}

	public Node getNode() {
		return node;
	}

	/** The area of the node at hand and of the ends of the edge at hand. */
	public Rectangle getBoundingBox() {
		Renderer renderer = new Renderer();
		Rectangle box = renderer.boundsOf(getNodeView(node));
		// Without an edge at hand, the box covers only the node at hand.
		if (edge != null) {
			box.add(renderer.boundsOf(getNodeView(edge.getSource())));
			box.add(renderer.boundsOf(getNodeView(edge.getTarget())));
		}
		return box;
	}
}
