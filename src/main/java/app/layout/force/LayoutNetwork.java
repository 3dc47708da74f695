package app.layout.force;

import java.util.HashMap;
import java.util.Map;

/**
 * A graph with the layout state of each of its nodes. Each network has its own id.
 */
class LayoutNetwork {
  private static int lastId;

  private final int id;
  private final a.J.B graph;
  private final Map<a.J.Y, LayoutNode> layoutNodes = new HashMap<a.J.Y, LayoutNode>();

  LayoutNetwork(a.J.B graph, double radius, double inertia) {
    synchronized (LayoutNetwork.class) {
      id = ++lastId;
    }
    this.graph = graph;
    for (a.J.Y n : graph.nodeArray()) {
      layoutNodes.put(n, new LayoutNode(n, radius, inertia));
    }
  }

  int getId() {
    return id;
  }

  a.J.B getGraph() {
    return graph;
  }

  LayoutNode getLayoutNode(a.J.Y node) {
    return layoutNodes.get(node);
  }
}
