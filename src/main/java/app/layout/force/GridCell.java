package app.layout.force;

/**
 * The cell at a column and a row of the partition grid.
 */
class GridCell {
  private final a.b.b.Column column;
  private final a.b.b.Row row;

  GridCell(a.b.b.Column column, a.b.b.Row row) {
    this.column = column;
    this.row = row;
  }

  /**
   * Holds the very column and row objects, so equals can compare them by identity.
   */
  a.b.b.Column getColumn() {
    return column;
  }

  a.b.b.Row getRow() {
    return row;
  }

  /**
   * Cells are equal only when they hold the same column and row objects, not just equal indices.
   */
  public boolean equals(Object o) {
    return o instanceof GridCell && ((GridCell) o).column == column && ((GridCell) o).row == row;
  }

  public int hashCode() {
    // Column index 2 and row index 3 give 31 * 2 + 3 = 65.
    return 31 * column.getIndex() + row.getIndex();
  }
}
