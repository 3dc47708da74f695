package app.layout.force;

import java.util.HashMap;
import java.util.Map;

/**
 * A graph with the layout state of each of its nodes. Each network has its own id.
 */
class LayoutNetwork {
  private static int lastId;

  private final int id;
  private final a.J.Graph graph;
  private final Map<a.J.Node, LayoutNode> layoutNodes = new HashMap<a.J.Node, LayoutNode>();

  LayoutNetwork(a.J.Graph graph, double radius, double inertia) {
    // The class lock keeps ids distinct across threads, and the first id is 1.
    synchronized (LayoutNetwork.class) {
      id = ++lastId;
    }
    this.graph = graph;
    // Only nodes present now get layout nodes, so getLayoutNode returns null for any added later.
    for (a.J.Node n : graph.nodeArray()) {
      layoutNodes.put(n, new LayoutNode(n, radius, inertia));
    }
  }

  int getId() {
    return id;
  }

  a.J.Graph getGraph() {
    return graph;
  }

  LayoutNode getLayoutNode(a.J.Node node) {
    return layoutNodes.get(node);
  }
}
