package a.F;

/**
 * A rectangle given by its upper left corner, width and height.
 */
public class Rectangle {
  private final double x;
  private final double y;
  private final double width;
  private final double height;

  public Rectangle(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /** The x of the upper left corner. */
  public double getX() {
    return x;
  }

  /** The y of the upper left corner. */
  public double getY() {
    return y;
  }

  /** The width. */
  public double getWidth() {
    return width;
  }

  /** The height. */
  public double getHeight() {
    return height;
  }

  /** Whether the given rectangle lies within this one. */
  public boolean contains(Rectangle r) {
    // Edges may touch: a rectangle equal to this one counts as contained. Widths and heights are
    // used as given.
    return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
  }

  public String toString() {
    // Prints x, y, width and height in that order, e.g. W[-15.0,-15.0,30.0,30.0].
    return "W[" + x + "," + y + "," + width + "," + height + "]";
  }
}
