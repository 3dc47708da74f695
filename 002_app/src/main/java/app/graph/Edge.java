package app.graph;

/**
 * A directed edge between two nodes of a {@link Graph}.
 */
public class Edge {
	private final Node2 source;
	private final Node2 target;
	boolean flagged;

	Edge(Node2 source, Node2 target) {
		this.source = source;
		this.target = target;
	}

	public Node2 getSource() {
		return source;
	}

	public Node2 getTarget() {
		return target;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public String toString() {
		return source + "->" + target;
	}
}
