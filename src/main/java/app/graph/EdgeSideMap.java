package app.graph;

import app.layout.Side;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one {@link Side} per edge.
 */
public class EdgeSideMap {
	private final Map sides = new HashMap();

	/**
	 * An edge without a side gives null.
	 */
	public Side get(Edge edge) {
		return (Side) sides.get(edge);
	}

	public void put(Edge edge, Side side) {
		sides.put(edge, side);
	}
}
