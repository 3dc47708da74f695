package app.tree.model;

import app.graph.Node2;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a fixed list of nodes: hasNext tells whether a node is current, next returns it without
 * moving on, advance moves on.
 */
public class Graph {
	private final List nodes;
	private int position;

	public Graph(List nodes) {
		this.nodes = new ArrayList(nodes);
	}

	public boolean hasNext() {
		return position < nodes.size();
	}

	public Node2 next() {
		return (Node2) nodes.get(position);
	}

	public void advance() {
		position++;
	}

	public int size() {
		return nodes.size();
	}
}
