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
    a.J.Y[] nodes = network.getGraph().nodeArray();
    double sum = 0;
    for (a.J.Y n : nodes) {
      sum += getNodeQuality(n).getValue();
    }
    return nodes.length == 0 ? 0 : sum / nodes.length;
  }

  NodeQuality getNodeQuality(a.J.Y node) {
    double sum = 0;
    VectorBuffer d = new SimpleVectorBuffer();
    for (a.J.u c : new a.J.u[] {node.outEdges(), node.inEdges()}) {
      for (; c.ok(); c.next()) {
        a.J.o e = c.edge();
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
