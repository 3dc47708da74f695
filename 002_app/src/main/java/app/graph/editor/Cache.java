package app.graph.editor;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.Node2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph with a view for each node and edge, and the values stored by edits.
 */
public class Cache extends Graph {
	private final Map nodeViews = new HashMap();
	private final Map edgeViews = new HashMap();
	final List stored = new ArrayList();

	public Graph getGraph() {
		return this;
	}

	/** The node's view, created on first use. */
	public Debug getData(Node2 node) {
		Debug view = (Debug) nodeViews.get(node);
		if (view == null) {
			view = new Debug(node);
			nodeViews.put(node, view);
		}
		return view;
	}

	public Debug getNodeBounds(Node2 node) {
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
			selected.addAll(getEdgeView(c.edge()).selectedBends());
		}
		return new SelectionQueue(selected);
	}

	void store(Object value) {
		stored.add(value);
	}
}
