package app.layout.force;

/**
 * The horizontal extent of a node, and its column.
 */
class ColumnExtent implements NodeExtent {
  private final PlacementContext context;
  private final a.J.DataProvider nodeDimensions;

  ColumnExtent(PlacementContext context, a.J.DataProvider nodeDimensions) {
    this.context = context;
    this.nodeDimensions = nodeDimensions;
  }

  public double getMin(a.J.Node node) {
    return bounds(context, nodeDimensions, node).getX();
  }

  public double getMax(a.J.Node node) {
    a.F.Rectangle b = bounds(context, nodeDimensions, node);
    return b.getX() + b.getWidth();
  }

  /**
   * Used as an array index by solveConstraints, so it must lie below the number of columns.
   */
  public int getIndex(a.J.Node node) {
    return context.getGridInfo().getCell(node).getColumn().getIndex();
  }

  /** The node's bounds; a size stored for it replaces its own, around the same center. */
  static a.F.Rectangle bounds(PlacementContext context, a.J.DataProvider nodeDimensions, a.J.Node node) {
    a.F.Size size = nodeDimensions == null ? null : (a.F.Size) nodeDimensions.get(node);
    if (size == null) {
      return context.getGraph().getBounds(node);
    }
    // A center x of 30 with stored width 10 gives x from 25 to 35.
    a.F.Point c = context.getGraph().getCenter(node);
    return new a.F.Rectangle(c.getX() - size.getWidth() / 2, c.getY() - size.getHeight() / 2, size.getWidth(), size.getHeight());
  }
}
