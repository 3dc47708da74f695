package a.F;

/**
 * A point.
 */
public class X {
  private final double x;
  private final double y;

  public X(double x, double y) {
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
