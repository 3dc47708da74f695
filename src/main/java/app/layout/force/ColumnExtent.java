package app.layout.force;

/**
 * The horizontal extent of a node, and its column.
 */
class ColumnExtent implements NodeExtent {
  private final PlacementContext context;
  private final a.J.d nodeDimensions;

  ColumnExtent(PlacementContext context, a.J.d nodeDimensions) {
    this.context = context;
    this.nodeDimensions = nodeDimensions;
  }

  public double getMin(a.J.Y node) {
    return bounds(context, nodeDimensions, node).getX();
  }

  public double getMax(a.J.Y node) {
    a.F.W b = bounds(context, nodeDimensions, node);
    return b.getX() + b.getWidth();
  }

  public int getIndex(a.J.Y node) {
    return context.getGridInfo().getCell(node).getColumn().getIndex();
  }

  /** The node's bounds; a size stored for it replaces its own, around the same center. */
  static a.F.W bounds(PlacementContext context, a.J.d nodeDimensions, a.J.Y node) {
    a.F.v size = nodeDimensions == null ? null : (a.F.v) nodeDimensions.get(node);
    if (size == null) {
      return context.getGraph().getBounds(node);
    }
    a.F.X c = context.getGraph().getCenter(node);
    return new a.F.W(c.getX() - size.getWidth() / 2, c.getY() - size.getHeight() / 2, size.getWidth(), size.getHeight());
  }
}
