package app.core;

import app.geom.PointMath;
import app.graph.DataProvider;
import app.graph.Edge;
import app.graph.Node;

import java.util.List;

/**
 * A graph that layouts run on: its nodes and edges, node centers, edge bends and data providers.
 */
public interface LayoutGraph {
	/**
	 * Raw lists, so callers cast the elements to Node or Edge.
	 */
	List getNodes();

	List getEdges();

	PointMath getCenter(Node node);

	void setCenter(Node node, double x, double y);

	/** The bends of the edge, from source to target. */
	List<PointMath> getPath(Edge edge);

	void setPath(Edge edge, List<PointMath> bends);

	/**
	 * Callers treat a null result as no provider under the key.
	 */
	DataProvider getDataProvider(Object key);

	/**
	 * A provider added under a key that is already in use takes its place.
	 */
	void addDataProvider(Object key, DataProvider provider);

	void removeDataProvider(Object key);
}
