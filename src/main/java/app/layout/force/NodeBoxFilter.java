package app.layout.force;

/**
 * Accepts the nodes that are fixed and not movable.
 */
class NodeBoxFilter extends a.Z.DataProviderAdapter {
  private final a.b.N.FixedNodeKeeper nodeBox;
  private final a.J.DataProvider movableNodes;

  NodeBoxFilter(a.b.N.FixedNodeKeeper nodeBox, a.J.DataProvider movableNodes) {
    this.nodeBox = nodeBox;
    this.movableNodes = movableNodes;
  }

  public boolean getBool(Object node) {
    // movableNodes is asked only about fixed nodes, and a fixed node it reports movable is
    // rejected.
    return nodeBox.isFixed((a.J.Node) node) && !movableNodes.getBool(node);
  }
}
