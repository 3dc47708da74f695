package app.tree.view;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;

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
	public void setParent(Node2 node, Node2 group) {
		graph.fireChange(new TreeModelChange(1, node, getParent(node)));
		if (group != null) {
			groupNodes.add(group);
		}
		parents.put(node, group);
		graph.fireChange(new TreeModelChange(0, node, group));
	}

	public boolean isGroupNode(Node2 node) {
		return groupNodes.contains(node);
	}

	public Node2 getParent(Node2 node) {
		return (Node2) parents.get(node);
	}

	public Node2 groupOf(Node2 node) {
		return getParent(node);
	}

	/** The children of group, in graph order (null: the top-level nodes). */
	public app.tree.model.Graph getChildGraph(Node2 group) {
		return new app.tree.model.Graph(children(group));
	}

	public Iterator getChildren(Node2 group) {
		return children(group).iterator();
	}

	public Iterator nodesOf(Node2 group) {
		return children(group).iterator();
	}

	private List children(Node2 group) {
		List result = new ArrayList();
		app.tree.model.Graph all = new app.tree.model.Graph(graph.getNodes());
		for (; all.hasNext(); all.advance()) {
			if (getParent(all.next()) == group) {
				result.add(all.next());
			}
		}
		return result;
	}

	/** Every edge of the graph runs from its source to its target. */
	public boolean isDirected(Edge edge) {
		return true;
	}

	public Node2 getSource(Edge edge) {
		return edge.getSource();
	}

	public Node2 getTarget(Edge edge) {
		return edge.getTarget();
	}
}
