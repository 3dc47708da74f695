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
    a.b.JS g = new a.b.JS();
    a.b.b.k grid = new a.b.b.k(1, 2);
    grid.attach(g);
    a.J.Y n1 = g.X(), n2 = g.X();
    g.J(n1, 100, 0);
    g.J(n2, 0, 0);
    grid.assign(n1, 0, 0);
    grid.assign(n2, 0, 1);

    ForceLayout.runLayout(g, false, null, null);

    a.b.b.r[] cols = grid.columns();
    assertEquals(0, cols[0].E());
    assertEquals(30, cols[0].e());
    assertEquals(30, cols[1].E());
    assertEquals(15, g.a_30(n1).a());
    assertEquals(45, g.a_30(n2).a());
    assertEquals(15, g.a_30(n1).J());
  }

  @Test
  void nodesInColumnOrderStayAndTheLinesAreSolvedAroundThem() {
    a.b.JS g = new a.b.JS();
    a.b.b.k grid = new a.b.b.k(1, 2);
    grid.attach(g);
    grid.columns()[1].setInsets(5, 5);
    a.J.Y n1 = g.X(), n2 = g.X();
    g.J(n1, 0, 0);
    g.J(n2, 100, 0);
    grid.assign(n1, 0, 0);
    grid.assign(n2, 0, 1);

    ForceLayout.runLayout(g, false, null, null);

    assertEquals(0, g.a_30(n1).a());
    assertEquals(100, g.a_30(n2).a());
    a.b.b.r[] cols = grid.columns();
    assertTrue(cols[0].E() <= -15 && cols[0].E() + cols[0].e() >= 15);
    assertTrue(cols[1].E() >= cols[0].E() + cols[0].e());
    assertTrue(cols[1].E() <= 80 && cols[1].E() + cols[1].e() >= 120);
    a.b.b.X row = grid.rows()[0];
    assertTrue(row.E() <= -15 && row.E() + row.e() >= 15);
  }

  @Test
  void fromSketchOnlyTheMovableNodesAreNudgedIntoTheirCells() {
    a.b.JS g = new a.b.JS();
    a.b.b.k grid = new a.b.b.k(1, 2);
    grid.attach(g);
    final a.J.Y n1 = g.X(), n2 = g.X(), moved = g.X();
    g.J(n1, 0, 0);
    g.J(n2, 100, 0);
    g.J(moved, 200, 0);
    grid.assign(n1, 0, 0);
    grid.assign(n2, 0, 1);
    grid.assign(moved, 0, 0);
    g.addDataProvider(a.b.k.aj.an, new a.Z.aV() {
      public boolean getBool(Object n) {
        return n == moved;
      }
    });

    ForceLayout.runLayout(g, true, null, null);

    assertEquals(0, g.a_30(n1).a());
    assertEquals(100, g.a_30(n2).a());
    a.b.b.r col = grid.columns()[0];
    assertTrue(col.E() <= -15 && col.E() + col.e() <= 85);
    assertEquals(col.E() + col.e() - 15, g.a_30(moved).a());
  }

  @Test
  void fixedNodesKeepTheirPlace() {
    a.b.JS g = new a.b.JS();
    a.b.b.k grid = new a.b.b.k(1, 2);
    grid.attach(g);
    final a.J.Y n1 = g.X(), n2 = g.X();
    g.J(n1, 100, 0);
    g.J(n2, 0, 0);
    grid.assign(n1, 0, 0);
    grid.assign(n2, 0, 1);
    g.addDataProvider(a.b.N.b.FIXED_NODES_KEY, new a.Z.aV() {
      public boolean getBool(Object n) {
        return n == n1;
      }
    });

    ForceLayout.runLayout(g, false, null, null);

    assertEquals(100, g.a_30(n1).a());
    assertEquals(45, g.a_30(n2).a());
  }

  @Test
  void nodeSwapperPlacesEveryNodeAndTellsTheListener() {
    a.J.B net = new a.J.B();
    a.J.Y x = net.X(), y = net.X(), z = net.X();
    net.a(x, y);
    net.a(y, z);
    LayoutNetwork network = new LayoutNetwork(net, 10, 0.5);
    LayoutContext context = new LayoutContext(network, false, new Random(1));

    NodeSwapper step = new NodeSwapper();
    final List<LayoutNode> filtered = new ArrayList<LayoutNode>();
    step.setItems(Collections.singletonList((PositionFilter) (n, c, buf) -> {
      filtered.add(n);
      buf.set(-1, -1);
      return buf;
    }));
    step.setSettings((n, c) -> new SimpleVectorBuffer(n.getLocation().getX() + 10, 7));
    final List<LayoutNode> updated = new ArrayList<LayoutNode>();
    step.setListener((n, c, buf) -> updated.add(n));

    step.runStep(context);

    assertEquals(3, filtered.size());
    assertEquals(3, updated.size());
    for (a.J.Y n : net.a_18()) {
      // the filter put the node at (-1,-1), then the strategy moved it by 10
      assertEquals(9, network.getLayoutNode(n).getLocation().getX());
      assertEquals(7, network.getLayoutNode(n).getLocation().getY());
    }
  }

  @Test
  void aBadNodeSwappedAheadIsNotUpdatedTwiceInTheRun() {
    a.J.B net = new a.J.B();
    a.J.Y hub = net.X();
    for (int i = 0; i < 3; i++) {
      net.a(hub, net.X());
    }
    LayoutNetwork network = new LayoutNetwork(net, 10, 0.5);
    NodeSwapper step = new NodeSwapper(true);
    step.setItems(Collections.emptyList());
    step.setSettings((n, c) -> new SimpleVectorBuffer(n.getLocation().getX() + 10, 0));
    final List<LayoutNode> updated = new ArrayList<LayoutNode>();
    step.setListener((n, c, buf) -> updated.add(n));

    step.runStep(new LayoutContext(network, false, new Random(1)));

    assertEquals(4, new java.util.HashSet<LayoutNode>(updated).size());
  }

  @Test
  void inParallelEachWindowIsUpdatedAndEveryNodePlaced() {
    a.J.B net = new a.J.B();
    for (int i = 0; i < 12; i++) {
      net.X();
    }
    LayoutNetwork network = new LayoutNetwork(net, 10, 0.5);
    NodeSwapper step = new NodeSwapper();
    step.setItems(Collections.emptyList());
    step.setSettings((n, c) -> new SimpleVectorBuffer(3, 4));
    final List<LayoutNode> updated = Collections.synchronizedList(new ArrayList<LayoutNode>());
    step.setListener((n, c, buf) -> updated.add(n));

    step.runStep(new LayoutContext(network, true, new Random(2)));

    assertEquals(12, updated.size());
    for (a.J.Y n : net.a_18()) {
      assertEquals(5, network.getLayoutNode(n).getLocation().length());
    }
  }

  @Test
  void configApplierAsksTheTemplatesOwnDefaultsBeforeTheSharedOnes() {
    a.J.B net = new a.J.B();
    LayoutNetwork network = new LayoutNetwork(net, 10, 0.5);
    a.Z.aV own = new a.Z.aV() {
      public Object get(Object key) {
        return "size".equals(key) ? "own" : null;
      }
    };
    LayoutModelTemplate.sharedDefaults = new a.Z.aV() {
      public Object get(Object key) {
        return "shared";
      }
    };
    new ConfigApplier(new LayoutModelTemplate(own)).apply(null, network);
    assertEquals("own", net.getDefault("size"));
    assertEquals("shared", net.getDefault("color"));
  }
}
