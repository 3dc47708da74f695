package app.layout.force;

/**
 * The partition grid of a graph: its lines, and the cell of each node. A node without a cell
 * belongs to the default cell, the first column and first row.
 */
class GridInfo {
  private final a.b.LayoutGraph graph;
  private final a.b.b.PartitionGrid grid;
  private final GridLine[] columns;
  private final GridLine[] rows;

  GridInfo(a.b.LayoutGraph graph, a.b.N.FixedNodeKeeper nodeBox) {
    this.graph = graph;
    this.grid = a.b.b.PartitionGrid.getGrid(graph);
    a.b.b.Column[] cols = grid.columns();
    columns = new GridLine[cols.length];
    for (int i = 0; i < cols.length; i++) {
      columns[i] = new GridLine(cols[i]);
    }
    a.b.b.Row[] rs = grid.rows();
    rows = new GridLine[rs.length];
    for (int i = 0; i < rs.length; i++) {
      rows[i] = new GridLine(rs[i]);
    }
  }

  boolean isEmpty() {
    // Also true for a graph without nodes, even when the grid has lines.
    return columns.length == 0 || rows.length == 0 || graph.nodeCount() == 0;
  }

  GridLine[] getColumns() {
    return columns;
  }

  GridLine[] getRows() {
    return rows;
  }

  /**
   * A node without a column gets the default cell.
   */
  GridCell getCell(a.J.Node node) {
    a.b.b.Column column = grid.columnOf(node);
    if (column == null) {
      // Needs at least one column and one row, or indexing the empty array throws.
      return new GridCell(grid.columns()[0], grid.rows()[0]);
    }
    return new GridCell(column, grid.rowOf(node));
  }

  /** The bounds of the node's cell, or null if the node has no cell. */
  a.F.Rectangle getCellBounds(a.J.Node node) {
    a.b.b.Column column = grid.columnOf(node);
    // Only the column decides whether the node has a cell.
    return column == null ? null : bounds(column, grid.rowOf(node));
  }

  /** The bounds of the default cell, or null if the grid has no lines. */
  a.F.Rectangle getDefaultCellBounds() {
    // Also null when the graph has no nodes, because isEmpty counts those too.
    if (isEmpty()) {
      return null;
    }
    return bounds(grid.columns()[0], grid.rows()[0]);
  }

  private static a.F.Rectangle bounds(a.b.b.Column column, a.b.b.Row row) {
    // The column gives the x position and width, the row the y position and height.
    return new a.F.Rectangle(column.getPosition(), row.getPosition(), column.getSize(), row.getSize());
  }

  /**
   * Whether every node lies within its column, inside the insets, the columns follow each other
   * without overlap and, if considerSize, no column is smaller than its minimum size.
   */
  boolean areColumnsValid(boolean considerSize) {
    return valid(columns, new ColumnExtent(new PlacementContext(graph, null, this), null), considerSize);
  }

  boolean areRowsValid(boolean considerSize) {
    return valid(rows, new RowExtent(new PlacementContext(graph, null, this), null), considerSize);
  }

  private boolean valid(GridLine[] lines, NodeExtent extent, boolean considerSize) {
    for (int i = 0; i < lines.length; i++) {
      // The minimum size is checked only when considerSize is set.
      if (considerSize && lines[i].getSize() < lines[i].getMinimumSize()) {
        return false;
      }
      // Touching lines pass: a line at 10 after one at 0 of size 10 is valid.
      if (i > 0 && lines[i].getPosition() < lines[i - 1].getPosition() + lines[i - 1].getSize()) {
        return false;
      }
    }
    for (a.J.NodeCursor it = graph.nodes(); it.ok(); it.next()) {
      a.J.Node n = it.node();
      // The extent's index must lie within lines, or the array access throws.
      GridLine line = lines[extent.getIndex(n)];
      // With position 0, size 100 and both insets 5, the node must lie within 5 to 95.
      if (extent.getMin(n) < line.getPosition() + line.getLeadingInset()
          || extent.getMax(n) > line.getPosition() + line.getSize() - line.getTrailingInset()) {
        return false;
      }
    }
    return true;
  }
}
