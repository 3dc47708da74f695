package app.graph.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.graph.Edge;
import app.graph.Node;
import app.tree.view.GroupManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class GraphWalkingTest {
	/**
	 * Records each start node and each accepted edge. endLevel returning false at stopAtDepth ends
	 * the walk after that level; with 0 the walks here are never cut short.
	 */
	static class Recorder implements Visitor {
		final List<String> seen = new ArrayList<>();
		final int stopAtDepth;

		Recorder(int stopAtDepth) {
			this.stopAtDepth = stopAtDepth;
		}

		public void visitNode(Node start) {
			seen.add("start " + start);
		}

		public void startLevel(int depth) {
		}

		public void onCandidate(Node origin, Edge edge, Node other, int depth) {
		}

		public boolean visitEdge(Node origin, Edge edge, Node other, int depth) {
			seen.add(depth + " " + other);
			return true;
		}

		public boolean endLevel(int depth) {
			return depth != stopAtDepth;
		}
	}

	@Test
	void traversalWalksLevelByLevelInTheChosenDirection() {
		Cache graph = new Cache();
		Node a = graph.createNode();
		Node b = graph.createNode();
		Node c = graph.createNode();
		Node d = graph.createNode();
		graph.createEdge(a, b);
		graph.createEdge(b, c);
		graph.createEdge(d, a);
		GroupManager groups = new GroupManager(graph);

		Recorder out = new Recorder(0);
		// Byte 1 follows edges forward only: b at depth 1, c at depth 2. d, which points at a, is
		// never reached. The duplicate start a is visited once.
		new GraphTraversal(groups, (byte) 1, 0, false).expand(List.of(a, a), out);
		assertEquals(List.of("start n0", "1 n1", "2 n2"), out.seen);

		Recorder both = new Recorder(1);
		// Byte 0 follows both directions, so c and a are both at depth 1 from b. stopAtDepth 1
		// ends the walk there.
		new GraphTraversal(groups, (byte) 0, 0, false).expand(List.of(b), both);
		assertEquals(List.of("start n1", "1 n2", "1 n0"), both.seen);

		Recorder in = new Recorder(0);
		// Byte 2 follows edges backward. The walk stops after depth 1, although d lies upstream of
		// a.
		new GraphTraversal(groups, (byte) 2, 1, false).expand(List.of(b), in);
		assertEquals(List.of("start n1", "1 n0"), in.seen);
	}

	@Test
	void edgesOfEnclosingGroupsCountWhenTheGroupLiesInsideAStartNode() {
		Cache graph = new Cache();
		Node outer = graph.createNode();
		Node group = graph.createNode();
		Node start = graph.createNode();
		Node nested = graph.createNode();
		Node outside = graph.createNode();
		GroupManager groups = new GroupManager(graph);
		groups.setParent(group, outer);
		groups.setParent(start, group);
		groups.setParent(nested, outer);
		graph.createEdge(start, nested);
		graph.createEdge(group, outside);

		Recorder withAncestors = new Recorder(0);
		// With the flag set, the edge of group, which lies inside start node outer, reaches
		// outside. nested, itself inside outer, is not reported.
		new GraphTraversal(groups, (byte) 1, 0, true).expand(List.of(outer, start), withAncestors);
		assertEquals(List.of("start n0", "start n2", "1 n4"), withAncestors.seen);

		Recorder plain = new Recorder(0);
		new GraphTraversal(groups, (byte) 1, 0, false).expand(List.of(outer, start), plain);
		assertEquals(List.of("start n0", "start n2", "1 n3"), plain.seen);
	}

	@Test
	void subtreeIteratorHandsOutTheNodesNestedInAGroupDepthFirst() {
		Cache graph = new Cache();
		Node top = graph.createNode();
		Node inner = graph.createNode();
		Node leaf = graph.createNode();
		Node sibling = graph.createNode();
		GroupManager groups = new GroupManager(graph);
		groups.setParent(inner, top);
		groups.setParent(leaf, inner);
		groups.setParent(sibling, top);

		List<Object> items = new ArrayList<>();
		// The walk is depth-first and excludes top itself: leaf comes right after inner, before
		// sibling.
		new SubtreeIterator(new ViewState(graph), groups, 1, top).forEachRemaining(items::add);
		assertEquals(List.of(inner, leaf, sibling), items);
	}

	@Test
	void visibleEdgeStepCollectsTheEdgesFromHiddenNodes() {
		Cache graph = new Cache();
		Node a = graph.createNode();
		Node b = graph.createNode();
		Node c = graph.createNode();
		Edge fromA = graph.createEdge(a, c);
		graph.createEdge(b, c);
		EdgeSetHolder holder = new EdgeSetHolder();
		// Only b and c are visible. Advancing from c collects the edge from hidden a and skips the
		// one from visible b.
		holder.nodeVisible.set(b.id());
		holder.nodeVisible.set(c.id());

		VisibleEdgeIterator step = new VisibleEdgeIterator(holder, c);
		step.advance();
		assertEquals(List.of(fromA), holder.pendingEdges);
	}
}
