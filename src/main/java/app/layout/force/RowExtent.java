package app.layout.force;

/**
 * The vertical extent of a node, and its row.
 */
class RowExtent implements NodeExtent {
  private final PlacementContext context;
  private final a.J.DataProvider nodeDimensions;

  RowExtent(PlacementContext context, a.J.DataProvider nodeDimensions) {
    this.context = context;
    this.nodeDimensions = nodeDimensions;
  }

  public double getMin(a.J.Node node) {
    return ColumnExtent.bounds(context, nodeDimensions, node).getY();
  }

  /**
   * The bottom edge is y plus height; bounds at y 10 with height 30 give 40.
   */
  public double getMax(a.J.Node node) {
    a.F.Rectangle b = ColumnExtent.bounds(context, nodeDimensions, node);
    return b.getY() + b.getHeight();
  }

  public int getIndex(a.J.Node node) {
    return context.getGridInfo().getCell(node).getRow().getIndex();
  }
}
