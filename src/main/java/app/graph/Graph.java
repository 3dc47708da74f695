package app.graph;

import app.tree.model.GroupNode;
import app.tree.view.GroupManager;
import app.tree.view.ModelChangeListener;
import app.tree.view.TreeModelChange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph: nodes and edges in creation order. It is the root group of its nodes, and
 * tells its model-change listeners about each node it creates or removes.
 */
public class Graph implements GroupNode {
	final List nodes = new ArrayList();
	final List edges = new ArrayList();
	private final Map attributes = new HashMap();
	private final List changeListeners = new ArrayList();

	public Node createNode() {
		// The index is the node's position in the list; removeNode keeps this true.
		Node node = new Node(this, nodes.size());
		nodes.add(node);
		// Listeners hear of the node only after it is in the list.
		fireChange(new TreeModelChange(0, node, this));
		return node;
	}

	/**
	 * Each call makes a new edge, so parallel edges and self-loops are allowed.
	 */
	public Edge createEdge(Node source, Node target) {
		Edge edge = new Edge(source, target);
		edges.add(edge);
		source.outEdges.add(edge);
		target.inEdges.add(edge);
		return edge;
	}

	/** Takes the edge out of the graph and of its nodes' edge lists. */
	public void removeEdge(Edge edge) {
		// An edge that is not in the graph is left alone.
		if (edges.remove(edge)) {
			edge.source().outEdges.remove(edge);
			edge.target().inEdges.remove(edge);
		}
	}

	/** Puts an edge taken out by removeEdge back. */
	public void reinsertEdge(Edge edge) {
		// Does nothing when the edge is already in the graph or either end has been removed.
		if (!edges.contains(edge) && containsNode(edge.source()) && containsNode(edge.target())) {
			edges.add(edge);
			edge.source().outEdges.add(edge);
			edge.target().inEdges.add(edge);
		}
	}

	/** Takes the node and its edges out of the graph; the nodes after it move up one index. */
	public void removeNode(Node node) {
		if (!nodes.contains(node)) {
			return;
		}
		// Listeners hear of the removal while the node and its edges are still in place.
		fireChange(new TreeModelChange(1, node, this));
		// Copies, since removeEdge changes the node's edge lists while they are walked.
		for (Object e : new ArrayList(node.outEdges)) {
			removeEdge((Edge) e);
		}
		for (Object e : new ArrayList(node.inEdges)) {
			removeEdge((Edge) e);
		}
		nodes.remove(node);
		// Renumbering keeps each index equal to the list position, in time linear in the node
		// count.
		for (int i = 0; i < nodes.size(); i++) {
			((Node) nodes.get(i)).index = i;
		}
	}

	public boolean containsNode(Node node) {
		return nodes.contains(node);
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}

	public int nodeCount() {
		return nodes.size();
	}

	public int edgeCount() {
		return edges.size();
	}

	public List getNodes() {
		// A read-only view that still follows later changes to the graph.
		return Collections.unmodifiableList(nodes);
	}

	public EdgeCursor edges() {
		// The cursor holds the live edge list, not a copy.
		return new EdgeCursor(edges);
	}

	public List getEdges() {
		return Collections.unmodifiableList(edges);
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	public void removeAttribute(Object key) {
		attributes.remove(key);
	}

	/**
	 * The top-level nodes: all nodes, or those without a parent when the graph has a group manager.
	 */
	public app.tree.model.ChildCursor getChildren() {
		GroupManager groups = GroupManager.forGroup(this);
		// Without a group manager every node is top-level.
		return groups != null ? groups.getChildCursor(null) : new app.tree.model.ChildCursor(nodes);
	}

	public void addModelChangeListener(ModelChangeListener listener) {
		changeListeners.add(listener);
	}

	public void fireChange(TreeModelChange change) {
		// The size is read on each pass, so a listener added during firing is called in the same
		// round.
		for (int i = 0; i < changeListeners.size(); i++) {
			((ModelChangeListener) changeListeners.get(i)).modelChanged(change);
		}
	}

	// The graph as a node cursor (callers of Cache.nodes() walk it with isValid/node/next).
	private List cursorNodes;
	private int cursorPosition;

	/** Makes this graph a cursor over the given nodes, on the first of them. */
	public Graph walk(List nodes) {
		// Copies the nodes, so later graph changes do not move the walk.
		cursorNodes = new ArrayList(nodes);
		cursorPosition = 0;
		return this;
	}

	/**
	 * False until walk has been called.
	 */
	public boolean isValid() {
		return cursorNodes != null && cursorPosition < cursorNodes.size();
	}

	public Node node() {
		// Only while isValid is true.
		return (Node) cursorNodes.get(cursorPosition);
	}

	public void next() {
		cursorPosition++;
	}
}
