package app.layout.force;

/**
 * What one grid placement works on: the graph, its fixed nodes and its grid.
 */
class PlacementContext {
  private final a.b.LayoutGraph graph;
  /**
   * May be null; GridInfo builds contexts with null here for its validity checks.
   */
  private final a.b.N.FixedNodeKeeper nodeBox;
  private final GridInfo gridInfo;

  PlacementContext(a.b.LayoutGraph graph, a.b.N.FixedNodeKeeper nodeBox, GridInfo gridInfo) {
    this.graph = graph;
    this.nodeBox = nodeBox;
    this.gridInfo = gridInfo;
  }

  a.b.LayoutGraph getGraph() {
    return graph;
  }

  a.b.N.FixedNodeKeeper getNodeBox() {
    return nodeBox;
  }

  GridInfo getGridInfo() {
    return gridInfo;
  }
}
