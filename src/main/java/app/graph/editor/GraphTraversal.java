/*
 * Runs a breadth-first expansion from a set of start nodes over a grouped graph, reporting nodes,
 * candidate edges and level boundaries to a Visitor that can stop the walk. Each level follows
 * out-edges, in-edges or both from every node reached at the previous level, also scanning edges
 * attached to that node's enclosing groups. Directed edges count when their near end is the origin
 * or lies under a start node kept in ancestors. Undirected edges count only at the origin itself.
 * A shared visited set reports each node at most once.
 */
package app.graph.editor;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node;
import app.tree.view.GroupManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class GraphTraversal {
	private final static int MODE_OUT_EDGES = 1;
	private final static int MODE_IN_EDGES = 2;
	private final static int MODE_BOTH = MODE_OUT_EDGES | MODE_IN_EDGES;
	private final GroupManager graph;
	private final int maxDepth;
	private final boolean collectNodes;
	private final int mode;

	GraphTraversal(GroupManager graph, byte direction, int maxDepth, boolean collectNodes) {
		this.graph = graph;
		this.maxDepth = maxDepth;
		this.collectNodes = collectNodes;
		this.mode = toMode(direction);
	}

	/**
	 * Direction 1 means out-edges and 2 means in-edges. Any other byte, such as 0 or 3, follows
	 * both.
	 */
	private static int toMode(byte direction) {
		switch (direction) {
		case 1:
			return MODE_OUT_EDGES;
		case 2:
			return MODE_IN_EDGES;
		default:
			return MODE_BOTH;
		}
	}

	void expand(Collection nodes, Visitor visitor) {
		Set ancestors = new HashSet();
		Set visited = new HashSet();
		ArrayList level = new ArrayList();
		Iterator starts = nodes.iterator();

		while (starts.hasNext()) {
			Node node = (Node) starts.next();
			// A start node listed twice is reported once.
			if (!visited.add(node)) {
				continue;
			}

			visitor.visitNode(node);
			level.add(node);
			// With collectNodes false the ancestors set stays empty, so hasAncestorIn always
			// returns false and directed edges count only when the origin itself is their near
			// end.
			if (collectNodes) {
				ancestors.add(node);
			}
		}

		int depth = 0;

		// A maxDepth below 1 means no limit. With maxDepth 2 the loop runs levels 1 and 2 and then
		// stops, even if nextLevel still holds nodes.
		while (!level.isEmpty() && (maxDepth < 1 || depth < maxDepth)) {
			++depth;
			visitor.startLevel(depth);
			ArrayList nextLevel = new ArrayList();
			Iterator origins = level.iterator();

			while (origins.hasNext()) {
				Node origin = (Node) origins.next();
				if ((mode & MODE_OUT_EDGES) == MODE_OUT_EDGES) {
					// walks the origin and its enclosing groups
					Node current = origin;

					while (current != null) {
						EdgeCursor edges = current.outEdges();

						while (edges.ok()) {
							Edge e = edges.edge();
							if (graph.isDirected(e)) {
								Node source = graph.getSource(e);
								if (source == origin
										|| hasAncestorIn(ancestors, source)) {
									Node target = graph.getTarget(e);
									visitor.onCandidate(origin, e, target,
											depth);
									if (visited.add(target)
											&& !hasAncestorIn(ancestors, target)) {
										// A false return from visitEdge ends the whole traversal
										// at once, without calling endLevel.
										if (!visitor.visitEdge(origin, e,
												target, depth)) {
											return;
										}

										nextLevel.add(target);
									}
								}
							} else if (current == origin) {
								Node neighbor = e.getTarget();
								visitor.onCandidate(origin, e, neighbor,
										depth);
								if (visited.add(neighbor)) {
									if (!visitor.visitEdge(origin, e,
											neighbor, depth)) {
										return;
									}

									nextLevel.add(neighbor);
								}
							}

							edges.next();
						}

						current = graph.getParent(current);
					}
				}

				if ((mode & MODE_IN_EDGES) != MODE_IN_EDGES) {
					continue;
				}

				Node current = origin;

				while (current != null) {
					EdgeCursor edges = current.inEdges();

					while (edges.ok()) {
						Edge e = edges.edge();
						if (graph.isDirected(e)) {
							// Mirrors the out-edge branch with the roles swapped: the edge's
							// target is the near end and its source is the node reached.
							Node source = graph.getTarget(e);
							if (source == origin
									|| hasAncestorIn(ancestors, source)) {
								Node target = graph.getSource(e);
								visitor.onCandidate(origin, e, target,
										depth);
								if (visited.add(target)
										&& !hasAncestorIn(ancestors, target)) {
									if (!visitor.visitEdge(origin, e,
											target, depth)) {
										return;
									}

									nextLevel.add(target);
								}
							}
						} else if (current == origin) {
							Node neighbor = e.getSource();
							visitor.onCandidate(origin, e, neighbor,
									depth);
							if (visited.add(neighbor)) {
								if (!visitor.visitEdge(origin, e,
										neighbor, depth)) {
									return;
								}

								nextLevel.add(neighbor);
							}
						}

						edges.next();
					}

					current = graph.getParent(current);
				}
			}

			level = nextLevel;
			// Called after the level's next nodes are collected. Returning false stops the walk
			// before the next level starts.
			if (!visitor.endLevel(depth)) {
				return;
			}
		}
	}

	private boolean hasAncestorIn(Set ancestors, Node node) {
		if (ancestors.isEmpty()) {
			return false;
		}

		ArrayList chain = new ArrayList();
		Node current = graph.getParent(node);

		while (current != null) {
			if (ancestors.contains(current)) {
				// remembers the walked chain so later lookups stop earlier
				ancestors.addAll(chain);
				return true;
			}

			chain.add(current);
			current = graph.getParent(current);
		}

		return false;
	}
}
