package app.tree.view;

import app.graph.Graph;
import app.graph.Node2;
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
		return a == b ? a : getRootGroup();
	}

	/** The path of the tree node under which o stands: o's parent for a node, o for a group. */
	Object[] getPath(Object o) {
		return getPath(o, false);
	}

	/** With asGroup, a node stands for its own group. */
	Object[] getPath(Object o, boolean asGroup) {
		Node2 last;
		if (o instanceof ParentNode) {
			last = ((ParentNode) o).getNode();
		} else if (o instanceof Node2) {
			last = asGroup ? (Node2) o : groups.getParent((Node2) o);
		} else {
			last = null;
		}
		LinkedList path = new LinkedList();
		for (Node2 n = last; n != null; n = groups.getParent(n)) {
			path.addFirst(n);
		}
		path.addFirst(graph);
		return path.toArray();
	}

	boolean isExpanded(Node2 node) {
		return groups.isGroupNode(node);
	}

	GroupNode getGroupOf(Node2 node) {
		return new ParentNode(groups, node);
	}
}
