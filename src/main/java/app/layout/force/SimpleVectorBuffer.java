package app.layout.force;

/**
 * A vector of two doubles.
 */
class SimpleVectorBuffer implements VectorBuffer {
  private double x;
  private double y;

  /**
   * Starts at the origin.
   */
  SimpleVectorBuffer() {
  }

  SimpleVectorBuffer(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public void set(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public void clear() {
    set(0, 0);
  }

  public double length() {
    return Math.sqrt(x * x + y * y);
  }

  /**
   * Both differences are computed before set runs, so result may be this buffer or other.
   */
  public VectorBuffer subtract(VectorBuffer other, VectorBuffer result) {
    result.set(x - other.getX(), y - other.getY());
    return result;
  }
}
