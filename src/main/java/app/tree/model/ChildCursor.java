package app.tree.model;

import app.graph.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a fixed list of nodes: hasNext tells whether a node is current, current returns it without
 * moving on, advance moves on.
 */
public class ChildCursor {
	private final List nodes;
	private int position;

	public ChildCursor(List nodes) {
		// The list is copied, so later changes to the given list do not affect the walk.
		this.nodes = new ArrayList(nodes);
	}

	public boolean hasNext() {
		return position < nodes.size();
	}

	public Node current() {
		// Throws once hasNext is false. The cast fails for an element that is not a Node.
		return (Node) nodes.get(position);
	}

	public void advance() {
		position++;
	}

	public int size() {
		return nodes.size();
	}
}
