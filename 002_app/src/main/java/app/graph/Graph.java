package app.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph: nodes and edges in creation order.
 */
public class Graph {
	final List nodes = new ArrayList();
	final List edges = new ArrayList();
	private final Map attributes = new HashMap();

	public Node2 createNode() {
		Node2 node = new Node2(this, nodes.size());
		nodes.add(node);
		return node;
	}

	public Edge createEdge(Node2 source, Node2 target) {
		Edge edge = new Edge(source, target);
		edges.add(edge);
		source.outEdges.add(edge);
		target.inEdges.add(edge);
		return edge;
	}

	/** Takes the edge out of the graph and of its nodes' edge lists. */
	public void removeEdge(Edge edge) {
		if (edges.remove(edge)) {
			edge.source().outEdges.remove(edge);
			edge.target().inEdges.remove(edge);
		}
	}

	/** Puts an edge taken out by removeEdge back. */
	public void reinsertEdge(Edge edge) {
		if (!edges.contains(edge) && containsNode(edge.source()) && containsNode(edge.target())) {
			edges.add(edge);
			edge.source().outEdges.add(edge);
			edge.target().inEdges.add(edge);
		}
	}

	/** Takes the node and its edges out of the graph; the nodes after it move up one index. */
	public void removeNode(Node2 node) {
		if (!nodes.contains(node)) {
			return;
		}
		for (Object e : new ArrayList(node.outEdges)) {
			removeEdge((Edge) e);
		}
		for (Object e : new ArrayList(node.inEdges)) {
			removeEdge((Edge) e);
		}
		nodes.remove(node);
		for (int i = 0; i < nodes.size(); i++) {
			((Node2) nodes.get(i)).index = i;
		}
	}

	public boolean containsNode(Node2 node) {
		return nodes.contains(node);
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}

	public int nodeCount() {
		return nodes.size();
	}

	public int edgeCount() {
		return edges.size();
	}

	public List getNodes() {
		return Collections.unmodifiableList(nodes);
	}

	public List getEdges() {
		return Collections.unmodifiableList(edges);
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	public void removeAttribute(Object key) {
		attributes.remove(key);
	}
}
