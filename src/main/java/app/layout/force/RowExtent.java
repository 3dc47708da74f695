package app.layout.force;

/**
 * The vertical extent of a node, and its row.
 */
class RowExtent implements NodeExtent {
  private final PlacementContext context;
  private final a.J.d nodeDimensions;

  RowExtent(PlacementContext context, a.J.d nodeDimensions) {
    this.context = context;
    this.nodeDimensions = nodeDimensions;
  }

  public double getMin(a.J.Y node) {
    return ColumnExtent.bounds(context, nodeDimensions, node).getY();
  }

  public double getMax(a.J.Y node) {
    a.F.W b = ColumnExtent.bounds(context, nodeDimensions, node);
    return b.getY() + b.getHeight();
  }

  public int getIndex(a.J.Y node) {
    return context.getGridInfo().getCell(node).getRow().getIndex();
  }
}
