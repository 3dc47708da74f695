package app.layout.force;

/**
 * What one grid placement works on: the graph, its fixed nodes and its grid.
 */
class PlacementContext {
  private final a.b.JS graph;
  private final a.b.N.b nodeBox;
  private final GridInfo gridInfo;

  PlacementContext(a.b.JS graph, a.b.N.b nodeBox, GridInfo gridInfo) {
    this.graph = graph;
    this.nodeBox = nodeBox;
    this.gridInfo = gridInfo;
  }

  a.b.JS getGraph() {
    return graph;
  }

  a.b.N.b getNodeBox() {
    return nodeBox;
  }

  GridInfo getGridInfo() {
    return gridInfo;
  }
}
