/*
 * Turns TreeModelChange notifications into Swing TreeModelEvents for the TreeModelListeners in
 * model.listeners, taking paths from model.resolver and indices from NodeTreeModel's position
 * helpers. While batchDepth is above zero, each event is queued as a PendingEvent instead of being
 * fired. When the depth returns to zero, the root is rebuilt and the queue is delivered. More than
 * one pending event collapses into a single structure change, while a lone event is dispatched as
 * itself. The queue is then cleared and the model refreshed.
 */
package app.tree.view;

import app.tree.model.GroupNode;
import app.tree.model.ChildCursor;
import app.graph.Node;
import app.tree.model.ParentNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

class TreeEventForwarder
	implements ModelChangeListener {
	/**
	 * Supplies the listeners, the positions map, the resolver and the refresh hooks used for every
	 * event.
	 */
	private final NodeTreeModel model;
	/**
	 * Events queued while batchDepth is above zero. Each carries a byte tag matching the fire
	 * method used outside a batch: 1 for insertion, 0 for removal, 2 for change.
	 */
	private List pendingEvents;
	/**
	 * Raised by kind 10 and lowered by kind 11 changes. Only the kind 11 that brings it back to
	 * zero flushes the queue, so the two must pair up.
	 */
	private int batchDepth;

	/**
	 * The forwarder starts with an empty queue and a batch depth of 0.
	 */
	private TreeEventForwarder(NodeTreeModel model) {
		this.model = model;
		pendingEvents = new ArrayList();
	}

	/**
	 * With GroupManager.flag false, each case returns when done, except that kind 4 runs the kind
	 * 2 code when the model is suppressed.
	 */
	public void modelChanged(TreeModelChange change) {
		boolean flag = GroupManager.flag;
		switch (change.getKind()) {
			case 10:
				this.batchDepth++;
				if (!flag)
					return;
			case 11: {
				this.batchDepth--;
				if (this.batchDepth != 0)
					return;
				// The root is rebuilt before delivery, so a root-level structure change carries
				// the rebuilt root.
				model.rebuildRoot();
				flushed: {
					delivered: {
						if (pendingEvents.size() > 1) {
							// Several pending changes are reported as one structure change.
							if (pendingEvents.size() > 500) {
								// Above 500 pending events, the merge below is skipped and the
								// change is reported at the root.
								fireStructureChanged(new TreeModelEvent(this, new Object[]{model.getRoot()}));
								if (!flag)
									break delivered;
							}
							// Otherwise the structure change is rooted at the group merged from
							// every changed node's group. Any path not ending in a Node forces
							// the root group.
							GroupNode common = null;
							int size = pendingEvents.size();
							reported: {
								scan: {
									for (int i = 0; i < size; i++) {
										// Only the last path component decides the group. For
										// example, nodes in groups A, B and C report at
										// merge(merge(A, B), C), and nodes whose group is null
										// take no part.
										Object last = ((PendingEvent) pendingEvents.get(i)).event.getTreePath().getLastPathComponent();
										if (flag)
											break reported;
										if (!(last instanceof Node)) {
											common = model.resolver.getRootGroup();
											break scan;
										}
										GroupNode group = ((Node) last).getGroup();
										if (common == null) {
											common = group;
											if (!flag)
												continue;
										}
										if (group != null) {
											common = model.resolver.merge(common, group);
											if (flag) {
												common = model.resolver.getRootGroup();
												break scan;
											}
										}
										if (flag)
											break scan;
									}
								}
								// If no node had a group, the structure change falls back to the
								// model root.
								if (common != null) {
									Object[] path = model.resolver.getPath(common);
									fireStructureChanged(new TreeModelEvent(this, new TreePath(path)));
									break delivered;
								}
								fireStructureChanged(new TreeModelEvent(this, new Object[]{model.getRoot()}));
							}
							if (!flag)
								break delivered;
						}
						// With zero or one pending event, each is dispatched as its own kind of
						// event through PendingEvent.dispatch.
						int count = pendingEvents.size();
						for (int i = 0; i < count; i++) {
							((PendingEvent) pendingEvents.get(i)).dispatch(model.listeners);
							if (flag)
								break flushed;
						}
					}
					// Both delivery paths end here, so the queue is empty for the next batch.
					pendingEvents.clear();
					model.refresh();
				}
				if (!flag)
					return;
			}
			case 0: {
				// Kind 0 is reported as an insertion of the source node at its positionOf index.
				Node node = (Node) change.getSource();
				Object[] path = model.resolver.getPath(node);
				int[] indices = new int[1];
				Object[] nodes = new Object[1];
				indices[0] = NodeTreeModel.positionOf(model, node);
				nodes[0] = node;
				TreeModelEvent event = new TreeModelEvent(this, path, indices, nodes);
				// Outside a batch the event is fired at once, and inside one it is only queued.
				if (batchDepth == 0) {
					fireNodesInserted(event);
					if (!flag)
						return;
				}
				pendingEvents.add(new PendingEvent(event, (byte) 1));
				if (!flag)
					return;
			}
			case 1: {
				// Kind 1 is reported as a removal of the source node at its last recorded
				// position.
				Node node = (Node) change.getSource();
				Object[] path = model.resolver.getPath(node);
				int[] indices = new int[1];
				Object[] nodes = new Object[1];
				nodes[0] = node;
				// The index is read before the node leaves model.positions.
				indices[0] = NodeTreeModel.lastPositionOf(model, node);
				model.positions.remove(node);
				TreeModelEvent event = new TreeModelEvent(this, path, indices, nodes);
				if (batchDepth == 0) {
					fireNodesRemoved(event);
					if (!flag)
						return;
				}
				pendingEvents.add(new PendingEvent(event, (byte) 0));
				if (!flag)
					return;
			}
			case 4:
				// Kind 4 is dropped unless the model is suppressed, in which case it is handled
				// exactly like kind 2.
				if (!NodeTreeModel.isSuppressed(model))
					return;
			case 2: {
				Node node = (Node) change.getSource();
				Object[] path = model.resolver.getPath(node);
				int[] indices = new int[1];
				Object[] nodes = new Object[1];
				// When not suppressed, kind 2 is a plain change event at the node's indexOf index.
				if (!NodeTreeModel.isSuppressed(model)) {
					indices[0] = NodeTreeModel.indexOf(model, node);
					nodes[0] = node;
					TreeModelEvent event = new TreeModelEvent(this, path, indices, nodes);
					if (batchDepth == 0) {
						fireNodesChanged(event);
						if (!flag)
							return;
					}
					pendingEvents.add(new PendingEvent(event, (byte) 2));
					if (!flag)
						return;
				}
				// Reported as a removal followed by an insertion.
				model.refreshNode(node);
				// The removal uses lastPositionOf and the insertion uses positionOf, both read
				// after refreshNode, so the two events can carry different indices.
				indices[0] = NodeTreeModel.lastPositionOf(model, node);
				nodes[0] = node;
				TreeModelEvent removedEvent = new TreeModelEvent(this, path, indices, nodes);
				removal: {
					if (batchDepth == 0) {
						fireNodesRemoved(removedEvent);
						if (!flag)
							break removal;
					}
					pendingEvents.add(new PendingEvent(removedEvent, (byte) 0));
				}
				int[] insertIndices = new int[1];
				Object[] insertedNodes = new Object[1];
				insertIndices[0] = NodeTreeModel.positionOf(model, node);
				insertedNodes[0] = node;
				TreeModelEvent insertedEvent = new TreeModelEvent(this, path, insertIndices, insertedNodes);
				if (batchDepth == 0) {
					fireNodesInserted(insertedEvent);
					// model.refresh follows only an insertion fired at once, while queued ones are
					// refreshed when the batch is flushed.
					model.refresh();
					if (!flag)
						return;
				}
				pendingEvents.add(new PendingEvent(insertedEvent, (byte) 1));
				if (!flag)
					return;
			}
			case 3:
			case 8: {
				// Children are removed under the old parent path, then inserted under the new one.
				ParentNode parent = (ParentNode) change.getSource();
				// Only kinds 3 and 8 read change.getParent(), and their source must be a
				// ParentNode.
				Object[] path = model.resolver.getPath(change.getParent(), true);
				ChildCursor children = parent.getChildren();
				while (true) {
					int status = 0;
					boolean insertPhase;
					if (children.hasNext()) {
						Node child = children.current();
						// Each child is refreshed before its last position is read for the removal
						// event.
						model.refreshNode(child);
						int[] indices = {NodeTreeModel.lastPositionOf(model, child)};
						Object[] nodes = {child};
						TreeModelEvent event = new TreeModelEvent(this, path, indices, nodes);
						// status holds batchDepth here to choose between firing and queueing.
						status = batchDepth;
						if (flag) {
							insertPhase = true;
						} else {
							removal: {
								if (status == 0) {
									fireNodesRemoved(event);
									if (!flag)
										break removal;
								}
								pendingEvents.add(new PendingEvent(event, (byte) 0));
							}
							children.advance();
							if (!flag)
								continue;
							path = model.resolver.getPath(parent.getNode());
							children = parent.getChildren();
							insertPhase = false;
						}
					} else {
						// A new cursor from parent.getChildren() is taken for the insertions,
						// together with the path of parent.getNode().
						path = model.resolver.getPath(parent.getNode());
						children = parent.getChildren();
						insertPhase = false;
					}
					while (true) {
						if (insertPhase) {
							if (status == 0)
								return;
							Node child = children.current();
							int[] indices = {NodeTreeModel.positionOf(model, child)};
							Object[] nodes = {child};
							TreeModelEvent event = new TreeModelEvent(this, path, indices, nodes);
							insertion: {
								if (this.batchDepth == 0) {
									fireNodesInserted(event);
									model.refresh();
									if (!flag)
										break insertion;
								}
								pendingEvents.add(new PendingEvent(event, (byte) 1));
							}
							// Expanded children also announce their own descendants through
							// fireSubtreeInserted.
							if (model.resolver.isExpanded(child))
								fireSubtreeInserted(child);
							children.advance();
							if (flag)
								return;
							insertPhase = false;
						} else {
							// status now records whether a child remains, and 0 ends the method.
							status = children.hasNext() ? 1 : 0;
							insertPhase = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Walks the group returned by resolver.getGroupOf(node), firing or queueing an insertion for
	 * each child at its indexOf index. It recurses into expanded children, so descendants are
	 * reported depth first, each parent before its children.
	 */
	private void fireSubtreeInserted(Node node) {
		boolean flag = GroupManager.flag;
		GroupNode group = model.resolver.getGroupOf(node);
		Object[] path = model.resolver.getPath(group);
		int[] indices = new int[1];
		Object[] nodes = new Object[1];
		ChildCursor children = group.getChildren();
		while (children.hasNext()) {
			Node child = children.current();
			indices[0] = NodeTreeModel.indexOf(model, child);
			nodes[0] = child;
			TreeModelEvent event = new TreeModelEvent(this, path, indices, nodes);
			insertion: {
				if (batchDepth == 0) {
					fireNodesInserted(event);
					if (!flag)
						break insertion;
				}
				pendingEvents.add(new PendingEvent(event, (byte) 1));
			}
			if (model.resolver.isExpanded(child))
				fireSubtreeInserted(child);
			children.advance();
			if (flag)
				break;
		}
	}

	/**
	 * Listeners are copied into an array first, so adding or removing listeners inside a callback
	 * does not disturb this round. A null or empty list fires nothing.
	 */
	private void fireNodesInserted(TreeModelEvent event) {
		boolean flag = GroupManager.flag;
		if ((model.listeners == null) || (model.listeners.isEmpty())) {
			return;
		}
		TreeModelListener[] listeners = new TreeModelListener[model.listeners.size()];
		model.listeners.toArray(listeners);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].treeNodesInserted(event);
			if (flag)
				return;
		}
	}

	/**
	 * Delivers like fireNodesInserted but calls treeNodesChanged.
	 */
	private void fireNodesChanged(TreeModelEvent event) {
		boolean flag = GroupManager.flag;
		if ((model.listeners == null) || (model.listeners.isEmpty())) {
			return;
		}
		TreeModelListener[] listeners = new TreeModelListener[model.listeners.size()];
		model.listeners.toArray(listeners);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].treeNodesChanged(event);
			if (flag)
				return;
		}
	}

	/**
	 * Delivers like fireNodesInserted but calls treeStructureChanged.
	 */
	private void fireStructureChanged(TreeModelEvent event) {
		boolean flag = GroupManager.flag;
		if ((model.listeners == null) || (model.listeners.isEmpty())) {
			return;
		}
		TreeModelListener[] listeners = new TreeModelListener[model.listeners.size()];
		model.listeners.toArray(listeners);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].treeStructureChanged(event);
			if (flag)
				return;
		}
	}

	/**
	 * Delivers like fireNodesInserted but calls treeNodesRemoved.
	 */
	private void fireNodesRemoved(TreeModelEvent event) {
		boolean flag = GroupManager.flag;
		if ((model.listeners == null) || (model.listeners.isEmpty())) {
			return;
		}
		TreeModelListener[] listeners = new TreeModelListener[model.listeners.size()];
		model.listeners.toArray(listeners);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].treeNodesRemoved(event);
			if (flag)
				return;
		}
	}

	TreeEventForwarder(NodeTreeModel treeModel, TreePathResolver resolver) {
		this(treeModel);
	}
}
