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
    return bounds(context, nodeDimensions, node).b();
  }

  public double getMax(a.J.Y node) {
    a.F.W b = bounds(context, nodeDimensions, node);
    return b.b() + b.a_4();
  }

  public int getIndex(a.J.Y node) {
    return context.getGridInfo().getCell(node).getColumn().a();
  }

  /** The node's bounds; a size stored for it replaces its own, around the same center. */
  static a.F.W bounds(PlacementContext context, a.J.d nodeDimensions, a.J.Y node) {
    a.F.v size = nodeDimensions == null ? null : (a.F.v) nodeDimensions.get(node);
    if (size == null) {
      return context.getGraph().a_33(node);
    }
    a.F.X c = context.getGraph().a_30(node);
    return new a.F.W(c.a() - size.a_4() / 2, c.J() - size.J() / 2, size.a_4(), size.J());
  }
}
