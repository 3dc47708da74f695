package app.core.tree;

import app.core.LayoutGraph;
import app.core.ComponentArranger;
import app.geom.PointMath;
import app.graph.DataProvider;
import app.graph.Edge;
import app.graph.Node;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out each component of a graph as a balloon tree: the root keeps its place and every node's
 * children lie on a circle around it, each child in a wedge that grows with the leaves below it.
 * A child whose subtree is h levels deep lies minimalEdgeLength * (1 + (1 - compactness) * h)
 * away. The edges left out of the trees go to the non-tree edge stage.
 */
public class BalloonTreeLayout {
	/** Key of the provider that marks the root to take (SELECTED_ROOT policy). */
	public static final Object ROOT_SELECTION_KEY = "app.core.tree.BalloonTreeLayout.ROOT_SELECTION_KEY";

	/**
	 * Wedges are in degrees; the child wedge caps the wedge of every subtree below the root.
	 */
	private int preferredChildWedge = 340;
	private int preferredRootWedge = 360;
	private int minimalEdgeLength = 40;
	private double compactnessFactor = 0.5;
	private boolean allowOverlaps;
	private boolean fromSketch;
	private byte interleavingMode;
	private boolean chainStraightening = true;
	private byte rootNodePolicy;
	private boolean integratedEdgeLabeling;
	private boolean integratedNodeLabeling;
	private boolean considerNodeLabels;
	private byte nodeLabelingPolicy;
	private boolean selectedOnly;
	private NonTreeEdgeStage nonTreeEdgeStage = new NonTreeEdgeStage();
	private final ComponentArranger componentStage = new ComponentArranger();

	public int getPreferredChildWedge() { return preferredChildWedge; }
	public void setPreferredChildWedge(int v) { preferredChildWedge = v; }
	public int getPreferredRootWedge() { return preferredRootWedge; }
	public void setPreferredRootWedge(int v) { preferredRootWedge = v; }
	public int getMinimalEdgeLength() { return minimalEdgeLength; }
	public void setMinimalEdgeLength(int v) { minimalEdgeLength = v; }
	public double getCompactnessFactor() { return compactnessFactor; }
	public void setCompactnessFactor(double v) { compactnessFactor = v; }
	public boolean isAllowOverlaps() { return allowOverlaps; }
	public void setAllowOverlaps(boolean v) { allowOverlaps = v; }
	public boolean isFromSketch() { return fromSketch; }
	public void setFromSketch(boolean v) { fromSketch = v; }
	public byte getInterleavingMode() { return interleavingMode; }
	public void setInterleavingMode(byte v) { interleavingMode = v; }
	public boolean isChainStraightening() { return chainStraightening; }
	public void setChainStraightening(boolean v) { chainStraightening = v; }
	public byte getRootNodePolicy() { return rootNodePolicy; }
	/** 0 a node without in-edges, 1 the center, 2 the node nearest to all others, 3 the selected node. */
	public void setRootNodePolicy(byte v) { rootNodePolicy = v; }
	public boolean isIntegratedEdgeLabeling() { return integratedEdgeLabeling; }
	public void setIntegratedEdgeLabeling(boolean v) { integratedEdgeLabeling = v; }
	public boolean isIntegratedNodeLabeling() { return integratedNodeLabeling; }
	public void setIntegratedNodeLabeling(boolean v) { integratedNodeLabeling = v; }
	public boolean isConsiderNodeLabels() { return considerNodeLabels; }
	public void setConsiderNodeLabels(boolean v) { considerNodeLabels = v; }
	public byte getNodeLabelingPolicy() { return nodeLabelingPolicy; }
	public void setNodeLabelingPolicy(byte v) { nodeLabelingPolicy = v; }
	public boolean isSelectedOnly() { return selectedOnly; }
	public void setSelectedOnly(boolean v) { selectedOnly = v; }
	public NonTreeEdgeStage getNonTreeEdgeStage() { return nonTreeEdgeStage; }
	public void setNonTreeEdgeStage(NonTreeEdgeStage stage) { nonTreeEdgeStage = stage; }

	/** The stage that arranges the components. */
	public Object getComponentStage() {
		return componentStage;
	}

	public void doLayout(LayoutGraph g) {
		// A linked map keeps node order, so components are found, and their roots taken, in node
		// order.
		Map<Node, List<Node>> neighbours = new LinkedHashMap<Node, List<Node>>();
		for (Object n : g.getNodes()) {
			neighbours.put((Node) n, new ArrayList<Node>());
		}
		for (Object o : g.getEdges()) {
			Edge e = (Edge) o;
			// Self-loops add no neighbour, so they never become tree edges and go to the non-tree
			// stage.
			if (!e.isSelfLoop()) {
				neighbours.get(e.source()).add(e.target());
				neighbours.get(e.target()).add(e.source());
			}
		}
		Map<Node, Node> parent = new HashMap<Node, Node>();
		List<List<Node>> components = new ArrayList<List<Node>>();
		List<Node> roots = new ArrayList<Node>();
		for (Node start : neighbours.keySet()) {
			// A root never gets a parent, so it is checked apart; every other node of a finished
			// component has one.
			if (parent.containsKey(start) || roots.contains(start)) {
				continue;
			}
			// The component is every node reachable from start, in breadth-first order.
			List<Node> component = new ArrayList<Node>(distances(start, neighbours).keySet());
			Node root = root(g, component, neighbours);
			roots.add(root);
			components.add(component);
			ArrayDeque<Node> todo = new ArrayDeque<Node>();
			todo.add(root);
			while (!todo.isEmpty()) {
				Node n = todo.poll();
				for (Node m : neighbours.get(n)) {
					// The root has no parent entry, so it is excluded by name; every other node
					// takes as parent the neighbour that reached it first, making its depth its
					// distance from the root.
					if (m != root && !parent.containsKey(m)) {
						parent.put(m, n);
						todo.add(m);
					}
				}
			}
		}
		// Children lists follow node order, which sets the order of the wedges.
		Map<Node, List<Node>> children = new HashMap<Node, List<Node>>();
		for (Node n : neighbours.keySet()) {
			children.put(n, new ArrayList<Node>());
		}
		for (Node n : neighbours.keySet()) {
			if (parent.containsKey(n)) {
				children.get(parent.get(n)).add(n);
			}
		}
		for (Node root : roots) {
			// Each root keeps its current center; its children spread over the root wedge around
			// angle 0, the +x direction.
			place(g, root, children, 0, preferredRootWedge);
		}
		// A single component needs no arranging.
		if (components.size() > 1) {
			componentStage.arrange(g, components);
		}
		List<Edge> nonTree = new ArrayList<Edge>();
		for (Object o : g.getEdges()) {
			Edge e = (Edge) o;
			// A tree edge may run either way between parent and child and is drawn straight;
			// parallel edges between the same pair all count as tree edges.
			if (parent.get(e.target()) == e.source() || parent.get(e.source()) == e.target()) {
				g.setPath(e, Collections.<PointMath>emptyList());
			} else {
				nonTree.add(e);
			}
		}
		// Taken after the components are arranged; an empty graph bundles toward the origin.
		PointMath center = roots.isEmpty() ? new PointMath(0, 0) : g.getCenter(roots.get(0));
		nonTreeEdgeStage.route(g, nonTree, center);
	}

	private Node root(LayoutGraph g, List<Node> component, Map<Node, List<Node>> neighbours) {
		// With no provider, or no marked node in the component, the first node is taken.
		if (rootNodePolicy == 3) {
			DataProvider selected = g.getDataProvider(ROOT_SELECTION_KEY);
			for (Node n : component) {
				if (selected != null && Boolean.TRUE.equals(selected.get(n))) {
					return n;
				}
			}
		} else if (rootNodePolicy == 0) {
			// When every node has in-edges, as in a cycle, the first node is taken.
			for (Node n : component) {
				if (n.inDegree() == 0) {
					return n;
				}
			}
		} else {
			// Policy 1 takes the least greatest distance, any other the least sum of distances;
			// ties keep the earlier node. On the path a-b-c, b scores 1 under policy 1 and 2
			// otherwise.
			Node best = null;
			int bestValue = Integer.MAX_VALUE;
			for (Node n : component) {
				int value = 0;
				// One breadth-first search per node makes this quadratic in the component size.
				for (int d : distances(n, neighbours).values()) {
					value = rootNodePolicy == 1 ? Math.max(value, d) : value + d;
				}
				if (value < bestValue) {
					best = n;
					bestValue = value;
				}
			}
			return best;
		}
		return component.get(0);
	}

	private static Map<Node, Integer> distances(Node from, Map<Node, List<Node>> neighbours) {
		Map<Node, Integer> d = new LinkedHashMap<Node, Integer>();
		d.put(from, 0);
		ArrayDeque<Node> todo = new ArrayDeque<Node>();
		todo.add(from);
		while (!todo.isEmpty()) {
			Node n = todo.poll();
			for (Node m : neighbours.get(n)) {
				if (!d.containsKey(m)) {
					d.put(m, d.get(n) + 1);
					todo.add(m);
				}
			}
		}
		return d;
	}

	/**
	 * A node without children counts as one leaf, so the count is never zero.
	 */
	private static int leaves(Node n, Map<Node, List<Node>> children) {
		if (children.get(n).isEmpty()) {
			return 1;
		}
		int sum = 0;
		for (Node c : children.get(n)) {
			sum += leaves(c, children);
		}
		return sum;
	}

	/**
	 * A leaf has height 0; each edge down to a child adds one level.
	 */
	private static int height(Node n, Map<Node, List<Node>> children) {
		int h = 0;
		for (Node c : children.get(n)) {
			h = Math.max(h, height(c, children) + 1);
		}
		return h;
	}

	/** Puts the children of n on a circle around it, within the wedge (degrees) around the angle. */
	private void place(LayoutGraph g, Node n, Map<Node, List<Node>> children, double angle, double wedge) {
		// Leaves end the recursion; its depth equals the tree height.
		List<Node> kids = children.get(n);
		if (kids.isEmpty()) {
			return;
		}
		PointMath c = g.getCenter(n);
		// Never zero, as a node counts at least one leaf.
		double total = leaves(n, children);
		double start = angle - wedge / 2;
		for (Node k : kids) {
			// With wedge 360, children with 1 and 3 leaves get 90 and 270 degrees.
			double share = wedge * leaves(k, children) / total;
			// Each child sits in the middle of its share.
			double a = start + share / 2;
			start += share;
			// Length 40, compactness 0.5 and child height 2 give 40 * (1 + 0.5 * 2) = 80;
			// compactness 1 keeps every child at 40.
			double d = minimalEdgeLength * (1 + (1 - compactnessFactor) * height(k, children));
			// Angle 0 points to +x and 90 to +y.
			g.setCenter(k, c.x + d * Math.cos(Math.toRadians(a)), c.y + d * Math.sin(Math.toRadians(a)));
			// A child's wedge is its share, capped at the preferred child wedge.
			place(g, k, children, a, Math.min(preferredChildWedge, share));
		}
	}
}
