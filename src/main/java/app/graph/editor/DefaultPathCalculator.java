package app.graph.editor;

import app.graph.Edge;

import java.util.ArrayList;
import java.util.List;

/**
 * The path calculator of the default routing context: a straight path, without bends.
 */
class DefaultPathCalculator implements PathCalculator {
	/**
	 * Always a new empty list, so setPath removes every bend.
	 */
	public List calculatePath(Cache graph, Edge edge) {
		return new ArrayList();
	}
}
