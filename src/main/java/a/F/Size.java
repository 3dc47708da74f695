package a.F;

/**
 * A size.
 */
public class Size {
  private final double width;
  private final double height;

  /**
   * Both values are fixed at construction and never change.
   */
  public Size(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /** The width. */
  public double getWidth() {
    return width;
  }

  /** The height. */
  public double getHeight() {
    return height;
  }
}
