package app.graph.editor;

import app.graph.Edge;

import java.util.List;

/**
 * The path calculator of a routing context.
 */
public interface PathCalculator {
	/** The bends (PointMath) of the edge's path, from its source to its target. */
	List calculatePath(Cache graph, Edge edge);
}
