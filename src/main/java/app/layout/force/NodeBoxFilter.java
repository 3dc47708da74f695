package app.layout.force;

/**
 * Accepts the nodes that are fixed and not movable.
 */
class NodeBoxFilter extends a.Z.aV {
  private final a.b.N.b nodeBox;
  private final a.J.d movableNodes;

  NodeBoxFilter(a.b.N.b nodeBox, a.J.d movableNodes) {
    this.nodeBox = nodeBox;
    this.movableNodes = movableNodes;
  }

  public boolean getBool(Object node) {
    return nodeBox.isFixed((a.J.Y) node) && !movableNodes.getBool(node);
  }
}
