package app.graph;

/**
 * A directed edge between two nodes of a {@link Graph}.
 */
public class Edge implements app.base.Edge {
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

	public Node2 source() {
		return source;
	}

	public Node2 target() {
		return target;
	}

	public Graph getGraph() {
		return source.graph;
	}

	public boolean isSelfLoop() {
		return source == target;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public String toString() {
		return source + "->" + target;
	}
}
