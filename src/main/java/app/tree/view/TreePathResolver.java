package app.tree.view;

import app.graph.Graph;
import app.graph.Node;
import app.tree.model.GroupNode;
import app.tree.model.ParentNode;

import java.util.LinkedList;

/**
 * Tree paths of a graph's group hierarchy: the graph is the root, group nodes hold their
 * children.
 */
class TreePathResolver {
	private final Graph graph;
	private final GroupManager groups;

	TreePathResolver(Graph graph, GroupManager groups) {
		this.graph = graph;
		this.groups = groups;
	}

	GroupNode getRootGroup() {
		return graph;
	}

	/** The smallest group holding both. */
	GroupNode merge(GroupNode a, GroupNode b) {
		// Example: merge(g, g) is g, and merge(g, h) with g and h different is the root group.
		return a == b ? a : getRootGroup();
	}

	/** The path of the tree node under which o stands: o's parent for a node, o for a group. */
	Object[] getPath(Object o) {
		return getPath(o, false);
	}

	/** With asGroup, a node stands for its own group. */
	Object[] getPath(Object o, boolean asGroup) {
		Node last;
		if (o instanceof ParentNode) {
			last = ((ParentNode) o).getNode();
		} else if (o instanceof Node) {
			last = asGroup ? (Node) o : groups.getParent((Node) o);
		} else {
			last = null;
		}
		// Nodes are added at the front while walking up through parents, so the path runs from the
		// graph downward. A null or any other object gives a path of the graph alone.
		LinkedList path = new LinkedList();
		for (Node n = last; n != null; n = groups.getParent(n)) {
			path.addFirst(n);
		}
		path.addFirst(graph);
		return path.toArray();
	}

	boolean isExpanded(Node node) {
		return groups.isGroupNode(node);
	}

	GroupNode getGroupOf(Node node) {
		// Each call makes a new ParentNode, so two results are never the same object.
		return new ParentNode(groups, node);
	}
}
