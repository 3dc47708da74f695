package app.graph;

import java.util.List;

/**
 * Walks a fixed list of edges: ok/isValid tell whether an edge is current, edge gives it, next
 * moves on and reset goes back to the first.
 */
public class EdgeCursor {
	private final List edges;
	private int position;

	EdgeCursor(List edges) {
		this.edges = edges;
	}

	public boolean ok() {
		return position < edges.size();
	}

	public boolean isValid() {
		return ok();
	}

	public Edge edge() {
		return (Edge) edges.get(position);
	}

	public void next() {
		position++;
	}

	public void reset() {
		position = 0;
	}
}
