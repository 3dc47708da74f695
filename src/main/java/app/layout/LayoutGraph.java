package app.layout;

import app.geom.PointMath;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Node;
import app.graph.NodeCursor;
import app.graph.NodeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * A graph with the geometry of its nodes and edges, and data providers by key.
 */
public class LayoutGraph extends app.graph.Graph {
	private final Map<Object, NodeLayout> nodeLayouts = new HashMap<Object, NodeLayout>();
	private final Map<Object, EdgeLayout> edgeLayouts = new HashMap<Object, EdgeLayout>();
	private final Map<Object, app.base.DataProvider> providers = new HashMap<Object, app.base.DataProvider>();

	/**
	 * A missing layout is created and stored on first access, so this never returns null. A new
	 * box is 30 by 30 at the origin.
	 */
	public NodeLayout getNodeLayout(app.base.Node node) {
		NodeLayout l = nodeLayouts.get(node);
		if (l == null) {
			l = new NodeLayout();
			nodeLayouts.put(node, l);
		}
		return l;
	}

	/**
	 * This is created on first access like node layouts. A new edge has both ends at (0, 0), which
	 * are the node centers.
	 */
	public EdgeLayout getEdgeLayout(app.base.Edge edge) {
		EdgeLayout l = edgeLayouts.get(edge);
		if (l == null) {
			l = new EdgeLayout();
			edgeLayouts.put(edge, l);
		}
		return l;
	}

	/** Moves the upper left corner of the node to (x, y). */
	public void setLocation(Node node, double x, double y) {
		NodeLayout l = getNodeLayout(node);
		l.x = x;
		l.y = y;
	}

	public void setSize(Node node, double width, double height) {
		NodeLayout l = getNodeLayout(node);
		l.width = width;
		l.height = height;
	}

	/** The node's box as it is now. */
	public NodeSize sizeOf(Node node) {
		NodeLayout l = getNodeLayout(node);
		// This is a copy of the values at this moment, so later moves of the node do not change
		// it.
		return new NodeSize(l.width, l.height, l.x, l.y);
	}

	/** Where the node starts along its layer: layers run along x, so this is its left side. */
	public double yOf(Node node) {
		return getNodeLayout(node).x;
	}

	/** The node's extent along its layer: its width. */
	public double heightOf(Node node) {
		return getNodeLayout(node).width;
	}

	private PointMath absolute(app.base.Node node, PointMath relative) {
		NodeLayout l = getNodeLayout(node);
		// The relative point is added to the node's center: a 30 by 30 node at (10, 20) with
		// relative point (5, 0) gives (30, 35).
		return new PointMath(l.x + l.width / 2 + relative.x, l.y + l.height / 2 + relative.y);
	}

	/** The source end of the edge, in graph coordinates. */
	public PointMath sourcePointOf(Edge edge) {
		return getSourceAnchor(edge);
	}

	/** The target end of the edge, in graph coordinates. */
	public PointMath targetPointOf(Edge edge) {
		return getTargetAnchor(edge);
	}

	public PointMath getSourceAnchor(app.base.Edge edge) {
		return absolute(edge.source(), getEdgeLayout(edge).getSourcePoint());
	}

	public PointMath getTargetAnchor(app.base.Edge edge) {
		return absolute(edge.target(), getEdgeLayout(edge).getTargetPoint());
	}

	/** The bends of the edge. */
	public PolylineBuilder polyline(Object edge) {
		// The argument must be an edge, or the cast throws ClassCastException.
		return getEdgeLayout((app.base.Edge) edge).bends;
	}

	public Edge link(Node source, Node target) {
		return createEdge(source, target);
	}

	/** Puts an edge that removeEdge took out back into the graph. */
	public void restoreEdge(Edge edge) {
		reinsertEdge(edge);
	}

	public NodeCursor nodes() {
		// Copies the node list, so adding or removing nodes during a walk does not affect the
		// cursor.
		return new NodeCursor(new java.util.ArrayList(getNodes()));
	}

	public EdgeCursor edges() {
		return new EdgeCursor(new java.util.ArrayList(getEdges()));
	}

	public Edge firstEdge() {
		// This returns null on a graph without edges.
		return edgeCount() == 0 ? null : (Edge) getEdges().get(0);
	}

	public app.base.DataProvider getDataProvider(Object key) {
		return providers.get(key);
	}

	/**
	 * A provider already under the key is replaced.
	 */
	public void addDataProvider(Object key, app.base.DataProvider provider) {
		providers.put(key, provider);
	}

	public void removeDataProvider(Object key) {
		providers.remove(key);
	}

	/** The edge map registered under the key, or null. */
	public EdgeMap dataMap(Object key) {
		app.base.DataProvider p = providers.get(key);
		// This also returns null when the key holds a provider that is not an EdgeMap.
		return p instanceof EdgeMap ? (EdgeMap) p : null;
	}

	public NodeMap createNodeMap() {
		return new NodeMap();
	}

	/** Releases a map made by createNodeMap. */
	public void disposeMap(NodeMap map) {
		map.clear();
	}
}
