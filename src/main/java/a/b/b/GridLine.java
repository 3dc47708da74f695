package a.b.b;

/**
 * A row or column of a partition grid.
 */
public abstract class GridLine {
  private final int index;
  /**
   * Position, size, minimum size and insets start at 0; no setter checks them against each other.
   */
  private double position;
  private double size;
  private double minimumSize;
  private double leadingInset;
  private double trailingInset;

  GridLine(int index) {
    this.index = index;
  }

  /** The index of the line. */
  public int getIndex() {
    return index;
  }

  /** The inset before the nodes. */
  public double getLeadingInset() {
    return leadingInset;
  }

  /** The inset after the nodes. */
  public double getTrailingInset() {
    return trailingInset;
  }

  /** The position of the line's start. */
  public double getPosition() {
    return position;
  }

  /** The size of the line. */
  public double getSize() {
    return size;
  }

  public double getMinimumSize() {
    return minimumSize;
  }

  public void setPosition(double position) {
    this.position = position;
  }

  public void setSize(double size) {
    this.size = size;
  }

  public void setMinimumSize(double minimumSize) {
    this.minimumSize = minimumSize;
  }

  /**
   * Both insets are set together; pass the current value to keep one.
   */
  public void setInsets(double leading, double trailing) {
    leadingInset = leading;
    trailingInset = trailing;
  }
}
