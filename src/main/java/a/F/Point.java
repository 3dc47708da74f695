package a.F;

/**
 * A point.
 */
public class Point {
  /**
   * Both coordinates are fixed at construction and never change.
   */
  private final double x;
  private final double y;

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** The x coordinate. */
  public double getX() {
    return x;
  }

  /** The y coordinate. */
  public double getY() {
    return y;
  }
}
