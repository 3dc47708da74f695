package app.graph.editor;

import app.geom.PointMath;
import app.graph.DataProvider;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph with a view for each node and edge, and the values stored by edits.
 */
public class Cache extends Graph implements app.core.LayoutGraph {
	/**
	 * Views are created on first lookup by getData and getEdgeView and kept per node or edge.
	 */
	private final Map nodeViews = new HashMap();
	private final Map edgeViews = new HashMap();
	final List stored = new ArrayList();
	// The views that show this graph.
	final List views = new ArrayList();

	public Graph getGraph() {
		return this;
	}

	/** The node's view, created on first use. */
	public Debug getData(Node node) {
		Debug view = (Debug) nodeViews.get(node);
		if (view == null) {
			view = new Debug(node);
			nodeViews.put(node, view);
		}
		return view;
	}

	public Debug getNodeBounds(Node node) {
		return getData(node);
	}

	/** The edge's view, created on first use. */
	public Event getEdgeView(Edge edge) {
		Event view = (Event) edgeViews.get(edge);
		if (view == null) {
			view = new Event(this, edge);
			edgeViews.put(edge, view);
		}
		return view;
	}

	/** The handles of the edge's route, from the source end to the target end. */
	public SegmentList getSegments(Edge edge) {
		return new SegmentList(getEdgeView(edge).bends);
	}

	/** The selected handles of all edges. */
	public SelectionQueue getSelectionQueue() {
		List selected = new ArrayList();
		for (EdgeCursor c = edges(); c.ok(); c.next()) {
			// getEdgeView creates a view for any edge lacking one, so this read can add entries.
			selected.addAll(getEdgeView(c.edge()).selectedBends());
		}
		return new SelectionQueue(selected);
	}

	void store(Object value) {
		stored.add(value);
	}

	// What layouts and their configurators use: node views, node centers and edge bends (as an
	// app.core.LayoutGraph), data providers, selections and node cursors.
	private final Map providers = new HashMap();

	public Debug getNodeView(Node node) {
		return getData(node);
	}

	/** A cursor over the nodes. */
	public Graph nodes() {
		return new Graph().walk(getNodes());
	}

	/** A cursor over the selected edges. */
	public EdgeCursor selectedEdges() {
		return new EdgeCursor(new ArrayList(Selections.selected(this, Edge.class)));
	}

	/**
	 * Center from the top-left corner: x 10 with width 30 gives center x 25.
	 */
	public PointMath getCenter(Node node) {
		Debug view = getData(node);
		return new PointMath(view.getX() + view.getWidth() / 2, view.getY() + view.getHeight() / 2);
	}

	/**
	 * Keeps the size and moves the corner: center x 25 with width 30 puts x at 10.
	 */
	public void setCenter(Node node, double x, double y) {
		Debug view = getData(node);
		view.setBounds(x - view.getWidth() / 2, y - view.getHeight() / 2, view.getWidth(), view.getHeight());
	}

	/**
	 * A new list of new points. Editing it changes no bend until it is passed to setPath.
	 */
	public List getPath(Edge edge) {
		Event view = getEdgeView(edge);
		List path = new ArrayList();
		for (int i = 0; i < view.getBendCount(); i++) {
			path.add(new PointMath(view.getBend(i).getX(), view.getBend(i).getY()));
		}
		return path;
	}

	/**
	 * Old bends are cleared before the list is read, so a non-PointMath element leaves only the
	 * bends added before it.
	 */
	public void setPath(Edge edge, List bends) {
		Event view = getEdgeView(edge);
		view.bends.clear();
		for (Object o : bends) {
			view.addBend(((PointMath) o).x, ((PointMath) o).y);
		}
	}

	public DataProvider getDataProvider(Object key) {
		return (DataProvider) providers.get(key);
	}

	public void addDataProvider(Object key, DataProvider provider) {
		// A second provider under the same key replaces the first.
		providers.put(key, provider);
	}

	public void removeDataProvider(Object key) {
		providers.remove(key);
	}

	/** Releases a map of edge values: it is no longer registered under any key. */
	public void disposeEdgeMap(DataProvider map) {
		// Compares by identity and removes the map under every key it was registered with.
		providers.values().removeIf(p -> p == map);
	}
}
