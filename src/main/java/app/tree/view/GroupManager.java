package app.tree.view;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The group hierarchy of one graph: which nodes are group nodes and which group node holds each
 * node. Nodes without a parent are at the top level.
 */
public class GroupManager {
	/** Always false. */
	static boolean flag;
	private static final Map managers = new WeakHashMap();
	private final Graph graph;
	private final Map parents = new HashMap();
	private final Set groupNodes = new HashSet();

	public GroupManager(Graph graph) {
		this.graph = graph;
		// The last manager created for a graph replaces any earlier one in the forGroup lookup.
		managers.put(graph, this);
	}

	/** The manager of the given graph, or null. */
	public static GroupManager forGroup(Object graph) {
		return (GroupManager) managers.get(graph);
	}

	/**
	 * Puts node into group (null: the top level), which becomes a group node, and reports the
	 * move to the graph's model-change listeners as a removal and an insertion.
	 */
	public void setParent(Node node, Node group) {
		// The removal carries the old parent and is sent before the change. The insertion carries
		// the new parent and is sent after it, so listeners see both states.
		graph.fireChange(new TreeModelChange(1, node, getParent(node)));
		if (group != null) {
			// Nothing in this class clears group-node status, even after a group loses its last
			// child.
			groupNodes.add(group);
		}
		// null is stored for the top level. getParent therefore gives null both for top-level
		// nodes and for nodes never placed.
		parents.put(node, group);
		graph.fireChange(new TreeModelChange(0, node, group));
	}

	public boolean isGroupNode(Node node) {
		return groupNodes.contains(node);
	}

	public Node getParent(Node node) {
		return (Node) parents.get(node);
	}

	public Node groupOf(Node node) {
		return getParent(node);
	}

	/** The children of group, in graph order (null: the top-level nodes). */
	public app.tree.model.ChildCursor getChildCursor(Node group) {
		return new app.tree.model.ChildCursor(children(group));
	}

	public Iterator getChildren(Node group) {
		return children(group).iterator();
	}

	public Iterator nodesOf(Node group) {
		return children(group).iterator();
	}

	/**
	 * Every graph node is scanned on each call, and the result follows the order of
	 * graph.getNodes.
	 */
	private List children(Node group) {
		List result = new ArrayList();
		app.tree.model.ChildCursor all = new app.tree.model.ChildCursor(graph.getNodes());
		for (; all.hasNext(); all.advance()) {
			// Parents are compared by identity. With group null, this collects the nodes that have
			// no parent.
			if (getParent(all.current()) == group) {
				result.add(all.current());
			}
		}
		return result;
	}

	/** Every edge of the graph runs from its source to its target. */
	public boolean isDirected(Edge edge) {
		return true;
	}

	public Node getSource(Edge edge) {
		return edge.getSource();
	}

	public Node getTarget(Edge edge) {
		return edge.getTarget();
	}
}
