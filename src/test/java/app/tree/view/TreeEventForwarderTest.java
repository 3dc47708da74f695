package app.tree.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.graph.Graph;
import app.graph.Node;
import java.util.ArrayList;
import java.util.List;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import org.junit.jupiter.api.Test;

class TreeEventForwarderTest {
	static class Recorder implements TreeModelListener {
		final List<String> events = new ArrayList<>();

		private void add(String kind, TreeModelEvent e) {
			// Kind, path and child indices go into one string, so a whole event can be compared at
			// once.
			events.add(kind + " " + e.getTreePath() + " " + java.util.Arrays.toString(e.getChildIndices()));
		}

		public void treeNodesChanged(TreeModelEvent e) {
			add("changed", e);
		}

		public void treeNodesInserted(TreeModelEvent e) {
			add("inserted", e);
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			add("removed", e);
		}

		public void treeStructureChanged(TreeModelEvent e) {
			add("structure", e);
		}
	}

	@Test
	void graphChangesReachTheTreeModelListenersAsSwingEvents() {
		Graph graph = new Graph() {
			public String toString() {
				return "g";
			}
		};
		NodeTreeModel model = new NodeTreeModel(graph);
		Recorder listener = new Recorder();
		model.addTreeModelListener(listener);

		Node group = graph.createNode();
		Node child = graph.createNode();
		GroupManager.forGroup(graph).setParent(child, group);
		// Two root inserts at 0 and 1. Re-parenting then removes the child from root index 1 and
		// inserts it at index 0 under the group.
		assertEquals(List.of("inserted [g] [0]", "inserted [g] [1]", "removed [g] [1]", "inserted [g, n0] [0]"), listener.events);
		assertEquals(child, model.getChild(group, 0));
		// Only the group stays a direct child of the graph.
		assertEquals(1, model.getChildCount(graph));
	}

	@Test
	void aBatchIsReportedOnceWhenItsOutermostLevelCloses() {
		Graph graph = new Graph() {
			public String toString() {
				return "g";
			}
		};
		NodeTreeModel model = new NodeTreeModel(graph);
		Recorder listener = new Recorder();
		model.addTreeModelListener(listener);

		graph.fireChange(new TreeModelChange(10, graph, null));
		// A second opening change nests the batch one level deeper.
		graph.fireChange(new TreeModelChange(10, graph, null));
		graph.createNode();
		graph.createNode();
		graph.fireChange(new TreeModelChange(11, graph, null));
		// Closing the inner level leaves the batch open, so nothing is reported yet.
		assertEquals(List.of(), listener.events);
		graph.fireChange(new TreeModelChange(11, graph, null));
		// Closing the outermost level reports the whole batch once, as one structure change of the
		// root.
		assertEquals(List.of("structure [g] []"), listener.events);

		graph.fireChange(new TreeModelChange(10, graph, null));
		Node late = graph.createNode();
		graph.fireChange(new TreeModelChange(11, graph, null));
		// The third top-level node is reported at root index 2.
		assertEquals("inserted [g] [2]", listener.events.get(1));
		// A top-level node's path holds only the graph.
		assertArrayEquals(new Object[] {graph}, model.resolver.getPath(late));
	}
}
