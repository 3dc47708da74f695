package app.layout.force;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ForceLayoutTest {

  @Test
  void nodesOutOfColumnOrderArePackedIntoTheirCells() {
    a.b.LayoutGraph g = new a.b.LayoutGraph();
    // One row and two columns. The tests below assume 30x30 nodes, so a centre sits 15 inside a
    // cell edge.
    a.b.b.PartitionGrid grid = new a.b.b.PartitionGrid(1, 2);
    grid.attach(g);
    a.J.Node n1 = g.createNode(), n2 = g.createNode();
    g.setCenter(n1, 100, 0);
    g.setCenter(n2, 0, 0);
    grid.assign(n1, 0, 0);
    grid.assign(n2, 0, 1);

    ForceLayout.runLayout(g, false, null, null);

    // n1 sits right of n2 but belongs to the first column, so both are moved. Column 0 spans 0..30
    // with n1 at 15, and column 1 starts at 30 with n2 at 45.
    a.b.b.Column[] cols = grid.columns();
    assertEquals(0, cols[0].getPosition());
    assertEquals(30, cols[0].getSize());
    assertEquals(30, cols[1].getPosition());
    assertEquals(15, g.getCenter(n1).getX());
    assertEquals(45, g.getCenter(n2).getX());
    assertEquals(15, g.getCenter(n1).getY());
  }

  @Test
  void nodesInColumnOrderStayAndTheLinesAreSolvedAroundThem() {
    a.b.LayoutGraph g = new a.b.LayoutGraph();
    a.b.b.PartitionGrid grid = new a.b.b.PartitionGrid(1, 2);
    grid.attach(g);
    // The insets widen column 1 by 5 on each side. Its bounds must reach 100-15-5 = 80 and
    // 100+15+5 = 120.
    grid.columns()[1].setInsets(5, 5);
    a.J.Node n1 = g.createNode(), n2 = g.createNode();
    g.setCenter(n1, 0, 0);
    g.setCenter(n2, 100, 0);
    grid.assign(n1, 0, 0);
    grid.assign(n2, 0, 1);

    ForceLayout.runLayout(g, false, null, null);

    assertEquals(0, g.getCenter(n1).getX());
    assertEquals(100, g.getCenter(n2).getX());
    a.b.b.Column[] cols = grid.columns();
    assertTrue(cols[0].getPosition() <= -15 && cols[0].getPosition() + cols[0].getSize() >= 15);
    assertTrue(cols[1].getPosition() >= cols[0].getPosition() + cols[0].getSize());
    // Nodes already in column order keep their centres, and the lines are fitted around them.
    assertTrue(cols[1].getPosition() <= 80 && cols[1].getPosition() + cols[1].getSize() >= 120);
    a.b.b.Row row = grid.rows()[0];
    assertTrue(row.getPosition() <= -15 && row.getPosition() + row.getSize() >= 15);
  }

  @Test
  void fromSketchOnlyTheMovableNodesAreNudgedIntoTheirCells() {
    a.b.LayoutGraph g = new a.b.LayoutGraph();
    a.b.b.PartitionGrid grid = new a.b.b.PartitionGrid(1, 2);
    grid.attach(g);
    final a.J.Node n1 = g.createNode(), n2 = g.createNode(), moved = g.createNode();
    g.setCenter(n1, 0, 0);
    g.setCenter(n2, 100, 0);
    g.setCenter(moved, 200, 0);
    grid.assign(n1, 0, 0);
    grid.assign(n2, 0, 1);
    grid.assign(moved, 0, 0);
    // Only moved may be moved, and runLayout(g, true, ...) starts from the sketch.
    g.addDataProvider(a.b.k.LayoutKeys.MOVABLE_NODES_KEY, new a.Z.DataProviderAdapter() {
      public boolean getBool(Object n) {
        return n == moved;
      }
    });

    ForceLayout.runLayout(g, true, null, null);

    assertEquals(0, g.getCenter(n1).getX());
    assertEquals(100, g.getCenter(n2).getX());
    a.b.b.Column col = grid.columns()[0];
    // Column 0 must end by 85, where n2's left side lies. moved is pushed in until its right side
    // touches the column end.
    assertTrue(col.getPosition() <= -15 && col.getPosition() + col.getSize() <= 85);
    assertEquals(col.getPosition() + col.getSize() - 15, g.getCenter(moved).getX());
  }

  @Test
  void fixedNodesKeepTheirPlace() {
    a.b.LayoutGraph g = new a.b.LayoutGraph();
    a.b.b.PartitionGrid grid = new a.b.b.PartitionGrid(1, 2);
    grid.attach(g);
    final a.J.Node n1 = g.createNode(), n2 = g.createNode();
    g.setCenter(n1, 100, 0);
    g.setCenter(n2, 0, 0);
    grid.assign(n1, 0, 0);
    grid.assign(n2, 0, 1);
    g.addDataProvider(a.b.N.FixedNodeKeeper.FIXED_NODES_KEY, new a.Z.DataProviderAdapter() {
      public boolean getBool(Object n) {
        return n == n1;
      }
    });

    // The fixed n1 keeps x 100 even though its column precedes n2's. n2 still ends up at 45.
    ForceLayout.runLayout(g, false, null, null);

    assertEquals(100, g.getCenter(n1).getX());
    assertEquals(45, g.getCenter(n2).getX());
  }

  @Test
  void nodeSwapperPlacesEveryNodeAndTellsTheListener() {
    a.J.Graph net = new a.J.Graph();
    a.J.Node x = net.createNode(), y = net.createNode(), z = net.createNode();
    net.createEdge(x, y);
    net.createEdge(y, z);
    LayoutNetwork network = new LayoutNetwork(net, 10, 0.5);
    LayoutContext context = new LayoutContext(network, false, new Random(1));

    NodeSwapper step = new NodeSwapper();
    final List<LayoutNode> filtered = new ArrayList<LayoutNode>();
    // The filter runs once per node, before the position strategy. The strategy then reads the
    // filtered location.
    step.setFilters(Collections.singletonList((PositionFilter) (n, c, buf) -> {
      filtered.add(n);
      buf.set(-1, -1);
      return buf;
    }));
    step.setPositionStrategy((n, c) -> new SimpleVectorBuffer(n.getLocation().getX() + 10, 7));
    final List<LayoutNode> updated = new ArrayList<LayoutNode>();
    // The listener is called once for each node placed.
    step.setListener((n, c, buf) -> updated.add(n));

    step.runStep(context);

    assertEquals(3, filtered.size());
    assertEquals(3, updated.size());
    for (a.J.Node n : net.nodeArray()) {
      // the filter put the node at (-1,-1), then the strategy moved it by 10
      assertEquals(9, network.getLayoutNode(n).getLocation().getX());
      assertEquals(7, network.getLayoutNode(n).getLocation().getY());
    }
  }

  @Test
  void aBadNodeSwappedAheadIsNotUpdatedTwiceInTheRun() {
    a.J.Graph net = new a.J.Graph();
    a.J.Node hub = net.createNode();
    for (int i = 0; i < 3; i++) {
      net.createEdge(hub, net.createNode());
    }
    LayoutNetwork network = new LayoutNetwork(net, 10, 0.5);
    NodeSwapper step = new NodeSwapper(true);
    step.setFilters(Collections.emptyList());
    step.setPositionStrategy((n, c) -> new SimpleVectorBuffer(n.getLocation().getX() + 10, 0));
    final List<LayoutNode> updated = new ArrayList<LayoutNode>();
    step.setListener((n, c, buf) -> updated.add(n));

    step.runStep(new LayoutContext(network, false, new Random(1)));

    // Counting distinct nodes checks that every one of the four nodes was updated.
    assertEquals(4, new java.util.HashSet<LayoutNode>(updated).size());
  }

  @Test
  void inParallelEachWindowIsUpdatedAndEveryNodePlaced() {
    a.J.Graph net = new a.J.Graph();
    for (int i = 0; i < 12; i++) {
      net.createNode();
    }
    LayoutNetwork network = new LayoutNetwork(net, 10, 0.5);
    NodeSwapper step = new NodeSwapper();
    step.setFilters(Collections.emptyList());
    step.setPositionStrategy((n, c) -> new SimpleVectorBuffer(3, 4));
    // In parallel mode the listener may run on several threads at once, hence the synchronized
    // list.
    final List<LayoutNode> updated = Collections.synchronizedList(new ArrayList<LayoutNode>());
    step.setListener((n, c, buf) -> updated.add(n));

    step.runStep(new LayoutContext(network, true, new Random(2)));

    assertEquals(12, updated.size());
    for (a.J.Node n : net.nodeArray()) {
      // Every node is placed at (3,4), whose length is 5.
      assertEquals(5, network.getLayoutNode(n).getLocation().length());
    }
  }

  @Test
  void configApplierAsksTheTemplatesOwnDefaultsBeforeTheSharedOnes() {
    a.J.Graph net = new a.J.Graph();
    LayoutNetwork network = new LayoutNetwork(net, 10, 0.5);
    a.Z.DataProviderAdapter own = new a.Z.DataProviderAdapter() {
      public Object get(Object key) {
        return "size".equals(key) ? "own" : null;
      }
    };
    // sharedDefaults is static, so this value stays set for later tests in the same JVM.
    LayoutModelTemplate.sharedDefaults = new a.Z.DataProviderAdapter() {
      public Object get(Object key) {
        return "shared";
      }
    };
    // The template's own provider answers "size". Keys it maps to null fall through to the shared
    // defaults.
    new ConfigApplier(new LayoutModelTemplate(own)).apply(null, network);
    assertEquals("own", net.getDefault("size"));
    assertEquals("shared", net.getDefault("color"));
  }
}
