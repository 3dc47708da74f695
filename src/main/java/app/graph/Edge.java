package app.graph;

/**
 * A directed edge between two nodes of a {@link Graph}.
 */
public class Edge implements app.base.Edge {
	private final Node source;
	private final Node target;
	/**
	 * Package-visible, so only the graph package sets it.
	 */
	boolean flagged;

	Edge(Node source, Node target) {
		this.source = source;
		this.target = target;
	}

	public Node getSource() {
		return source;
	}

	public Node getTarget() {
		return target;
	}

	/**
	 * Gives the same node as getSource.
	 */
	public Node source() {
		return source;
	}

	public Node target() {
		return target;
	}

	public Graph getGraph() {
		// The graph of the source node.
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
