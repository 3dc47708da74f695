package app.layout.force;

/**
 * A column or row of the partition grid, as the placement sees it.
 */
class GridLine {
  /**
   * Exactly one of column and row is non-null, and every accessor delegates to that one.
   */
  private final a.b.b.Column column;
  private final a.b.b.Row row;

  GridLine(a.b.b.Column column) {
    this.column = column;
    this.row = null;
  }

  GridLine(a.b.b.Row row) {
    this.column = null;
    this.row = row;
  }

  double getSize() {
    return column != null ? column.getSize() : row.getSize();
  }

  void setSize(double size) {
    if (column != null) {
      column.setSize(size);
    } else {
      row.setSize(size);
    }
  }

  double getPosition() {
    return column != null ? column.getPosition() : row.getPosition();
  }

  void setPosition(double position) {
    if (column != null) {
      column.setPosition(position);
    } else {
      row.setPosition(position);
    }
  }

  double getMinimumSize() {
    return column != null ? column.getMinimumSize() : row.getMinimumSize();
  }

  double getLeadingInset() {
    return column != null ? column.getLeadingInset() : row.getLeadingInset();
  }

  double getTrailingInset() {
    return column != null ? column.getTrailingInset() : row.getTrailingInset();
  }
}
