package a.b.b;

/**
 * A row or column of a partition grid.
 */
public abstract class GridLine {
  private final int index;
  private double position;
  private double size;
  private double minimumSize;
  private double leadingInset;
  private double trailingInset;

  GridLine(int index) {
    this.index = index;
  }

  /** The index of the line. */
  public int a() {
    return index;
  }

  /** The inset before the nodes. */
  public double Q() {
    return leadingInset;
  }

  /** The inset after the nodes. */
  public double X() {
    return trailingInset;
  }

  /** The position of the line's start. */
  public double E() {
    return position;
  }

  /** The size of the line. */
  public double e() {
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

  public void setInsets(double leading, double trailing) {
    leadingInset = leading;
    trailingInset = trailing;
  }
}
