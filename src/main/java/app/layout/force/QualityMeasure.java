package app.layout.force;

/**
 * Measures a network's layout: the quality of a node is the summed length of its edges, and the
 * quality of the network the mean over its nodes. Lower is better.
 */
class QualityMeasure {
  private final LayoutNetwork network;

  QualityMeasure(LayoutNetwork network) {
    this.network = network;
  }

  double getQuality() {
    // Recomputes every node's quality, so each call walks all edges twice.
    a.J.Node[] nodes = network.getGraph().nodeArray();
    double sum = 0;
    for (a.J.Node n : nodes) {
      sum += getNodeQuality(n).getValue();
    }
    // An empty graph gives 0 instead of dividing by zero.
    return nodes.length == 0 ? 0 : sum / nodes.length;
  }

  NodeQuality getNodeQuality(a.J.Node node) {
    double sum = 0;
    VectorBuffer d = new SimpleVectorBuffer();
    // Both out and in edges count, so every edge adds to the quality of both its endpoints.
    for (a.J.EdgeCursor c : new a.J.EdgeCursor[] {node.outEdges(), node.inEdges()}) {
      for (; c.ok(); c.next()) {
        a.J.Edge e = c.edge();
        // Both endpoints need layout nodes in this network. An edge between (0,0) and (3,4) adds
        // 5.
        network.getLayoutNode(e.source()).getLocation().subtract(network.getLayoutNode(e.target()).getLocation(), d);
        sum += d.length();
      }
    }
    return new NodeQuality(sum);
  }

  /** The quality of one node. */
  static final class NodeQuality {
    private final double value;

    NodeQuality(double value) {
      this.value = value;
    }

    double getValue() {
      return value;
    }
  }
}
