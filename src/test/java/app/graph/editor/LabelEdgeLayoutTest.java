package app.graph.editor;

import static org.junit.jupiter.api.Assertions.*;

import app.geom.PointMath;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Node;
import app.layout.EndpointKeys;
import app.layout.LayoutGraph;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LabelEdgeLayoutTest {
  private LayoutGraph g;
  private Edge e1, e2;

  /** s -> t1 and s -> t2; in the editor both edges leave s through one port group on its east side. */
  @BeforeEach
  void graphs() {
    ViewState view = new ViewState();
    Node vs = view.createNode(), vt1 = view.createNode(), vt2 = view.createNode();
    Edge v1 = view.createEdge(vs, vt1), v2 = view.createEdge(vs, vt2);
    RouteBuilder eastPort = new RouteBuilder(new PortSegment(new PortModel(), 0.5, 0));
    // Both edges join the same source-side port segment, which puts them in one port group.
    eastPort.assign(view, v1, true);
    eastPort.assign(view, v2, true);

    g = new LayoutGraph();
    Node s = g.createNode(), t1 = g.createNode(), t2 = g.createNode();
    e1 = g.link(s, t1);
    e2 = g.link(s, t2);
    g.setLocation(t1, 100, 0);
    g.setLocation(t2, 100, 100);
    EdgeMap labels = new EdgeMap();
    labels.put(e1, v1);
    labels.put(e2, v2);
    g.addDataProvider(EdgeLabeler.labelKey, labels);
  }

  @Test
  void edgesOfOnePortGroupShareTheirSourcePoint() {
    // Only e1 is given a source point. e2 ends up with the same one because the two share a port
    // group.
    g.getEdgeLayout(e1).setSourcePoint(new PointMath(10, 5));

    new EdgeLabeler(false).createStage(null).doLayout(g);

    assertEquals(new PointMath(10, 5), g.getEdgeLayout(e1).getSourcePoint());
    assertEquals(new PointMath(10, 5), g.getEdgeLayout(e2).getSourcePoint());
    assertEquals(new PointMath(0, 0), g.getEdgeLayout(e1).getTargetPoint());
    assertEquals(new PointMath(0, 0), g.getEdgeLayout(e2).getTargetPoint());
  }

  @Test
  void placingPutsTheMarkedEndsAtTheirPort() {
    EdgeMap marked = new EdgeMap();
    marked.put(e1, Boolean.TRUE);
    g.addDataProvider(EndpointKeys.SOURCE_KEY, marked);

    new EdgeLabeler(true).createStage(null).doLayout(g);

    // Only the marked source end moves to its port. The unmarked e2 keeps the origin.
    assertEquals(new PointMath(15, 0), g.getEdgeLayout(e1).getSourcePoint());
    assertEquals(new PointMath(0, 0), g.getEdgeLayout(e2).getSourcePoint());
  }
}
