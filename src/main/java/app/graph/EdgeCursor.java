package app.graph;

import java.util.List;

/**
 * Walks a fixed list of edges: ok/isValid/hasNext tell whether an edge is current, edge gives it,
 * reset goes back to the first. next gives the current edge and steps past it; the step is taken
 * when the cursor is used again, so a following advance() makes no second step.
 */
public class EdgeCursor implements app.base.EdgeCursor {
	/**
	 * The list is held, not copied, so changing it during a walk shifts the cursor.
	 */
	private final List edges;
	private int position;
	private boolean taken;

	public EdgeCursor(List edges) {
		this.edges = edges;
	}

	/**
	 * Completes a step put off by next, so ok and edge see the edge after the one next returned.
	 */
	private void settle() {
		if (taken) {
			taken = false;
			position++;
		}
	}

	public boolean ok() {
		settle();
		return position < edges.size();
	}

	public boolean isValid() {
		return ok();
	}

	public boolean hasNext() {
		return ok();
	}

	public Edge edge() {
		settle();
		return (Edge) edges.get(position);
	}

	public Edge next() {
		Edge e = edge();
		taken = true;
		return e;
	}

	public void advance() {
		if (taken) {
			settle();
		} else {
			// Without a step pending from next, advance moves on at once.
			position++;
		}
	}

	public void reset() {
		taken = false;
		position = 0;
	}
}
