package app.tree.view;

import app.graph.Graph;
import app.graph.Node;
import app.tree.model.GroupNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A Swing tree model of a graph's group hierarchy: the graph is the root, group nodes hold their
 * children. It follows the graph's model changes through a {@link TreeEventForwarder}.
 */
public class NodeTreeModel implements TreeModel {
	final TreePathResolver resolver;
	final List listeners = new ArrayList();
	/** The position last reported for each node. */
	final Map positions = new HashMap();
	private final GroupManager groups;
	private GroupNode root;
	/** Set while a change is reported as removal and insertion rather than as a change. */
	boolean suppressed;

	public NodeTreeModel(Graph graph) {
		// An existing manager for the graph is reused, so group changes made through it appear in
		// this tree.
		groups = GroupManager.forGroup(graph) != null ? GroupManager.forGroup(graph) : new GroupManager(graph);
		resolver = new TreePathResolver(graph, groups);
		// The root and the positions are set before the listener is added, so the first forwarded
		// change finds them in place.
		rebuildRoot();
		refresh();
		graph.addModelChangeListener(new TreeEventForwarder(this, resolver));
	}

	void rebuildRoot() {
		root = resolver.getRootGroup();
	}

	public Object getRoot() {
		return root;
	}

	/** Remembers the current position of every node. */
	void refresh() {
		positions.clear();
		// null starts at the top level and descends through every group.
		remember(null);
	}

	private void remember(Node group) {
		app.tree.model.ChildCursor children = groups.getChildCursor(group);
		for (int i = 0; children.hasNext(); children.advance(), i++) {
			positions.put(children.current(), Integer.valueOf(i));
			// Each child is numbered by its place among its siblings, from 0. Its own children are
			// visited right after it.
			remember(children.current());
		}
	}

	/** Remembers the node's current position if none is known yet. */
	void refreshNode(Node node) {
		if (!positions.containsKey(node)) {
			// An earlier remembered position is kept. A node's old place survives until positionOf
			// or refresh is called.
			positions.put(node, Integer.valueOf(indexOf(this, node)));
		}
	}

	/** The node's current position, which is remembered. */
	static int positionOf(NodeTreeModel model, Node node) {
		// This overwrites any remembered position with the current one.
		int index = indexOf(model, node);
		model.positions.put(node, Integer.valueOf(index));
		return index;
	}

	static int lastPositionOf(NodeTreeModel model, Node node) {
		Integer index = (Integer) model.positions.get(node);
		// Falls back to the current index, which is -1 when the node is not among its parent's
		// children. This fallback is not remembered.
		return index != null ? index.intValue() : indexOf(model, node);
	}

	static int indexOf(NodeTreeModel model, Node node) {
		// The full child list is built on each call, which scans every graph node.
		return model.childList(model.groups.getParent(node)).indexOf(node);
	}

	static boolean isSuppressed(NodeTreeModel model) {
		return model.suppressed;
	}

	private List childList(Node group) {
		List list = new ArrayList();
		for (app.tree.model.ChildCursor c = groups.getChildCursor(group); c.hasNext(); c.advance()) {
			list.add(c.current());
		}
		return list;
	}

	private Node groupOf(Object parent) {
		// Anything that is not a Node, including the root, maps to the top level.
		return parent instanceof Node ? (Node) parent : null;
	}

	public Object getChild(Object parent, int index) {
		// Throws IndexOutOfBoundsException for an index outside the child list.
		return childList(groupOf(parent)).get(index);
	}

	public int getChildCount(Object parent) {
		// A node never made a group node reports no children, even when other nodes name it as
		// their parent.
		return parent == root || groups.isGroupNode(groupOf(parent)) ? childList(groupOf(parent)).size() : 0;
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	/**
	 * Values cannot be edited through the tree, so this call is ignored.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public int getIndexOfChild(Object parent, Object child) {
		// Returns -1 when child is not among the children of parent.
		return childList(groupOf(parent)).indexOf(child);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
}
