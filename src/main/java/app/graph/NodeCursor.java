package app.graph;

import java.util.List;

/**
 * Walks a fixed list of nodes: hasNext tells whether a node is current, current gives it and
 * advance moves on.
 */
public class NodeCursor {
	private final List nodes;
	private int position;

	/**
	 * Holds the list without copying it.
	 */
	public NodeCursor(List nodes) {
		this.nodes = nodes;
	}

	public boolean hasNext() {
		return position < nodes.size();
	}

	public Node current() {
		// Only while hasNext is true.
		return (Node) nodes.get(position);
	}

	public void advance() {
		position++;
	}
}
