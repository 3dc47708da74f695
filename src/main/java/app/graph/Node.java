package app.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a {@link Graph}, with its index there and its in- and out-edges.
 */
public class Node implements app.base.Node {
	final Graph graph;
	/**
	 * Not final, as removeNode renumbers the nodes after a removed one.
	 */
	int index;
	final List outEdges = new ArrayList();
	final List inEdges = new ArrayList();

	Node(Graph graph, int index) {
		this.graph = graph;
		this.index = index;
	}

	/** The position of the node in its graph's node list. */
	public int index() {
		return index;
	}

	/**
	 * Same as index, so it changes when an earlier node is removed.
	 */
	public int id() {
		return index;
	}

	/** The graph that holds this node. */
	public app.tree.model.GroupNode getGroup() {
		return graph;
	}

	public int inDegree() {
		return inEdges.size();
	}

	public int outDegree() {
		return outEdges.size();
	}

	public EdgeCursor outEdges() {
		// The cursor holds the live list; removing edges during the walk shifts it.
		return new EdgeCursor(outEdges);
	}

	public EdgeCursor inEdges() {
		return new EdgeCursor(inEdges);
	}

	/** All edges at this node: the out-edges, then the in-edges. */
	public EdgeCursor getEdgeCursor() {
		// A self-loop appears twice, once as out-edge and once as in-edge.
		List all = new ArrayList(outEdges);
		all.addAll(inEdges);
		return new EdgeCursor(all);
	}

	public String toString() {
		return "n" + index;
	}
}
