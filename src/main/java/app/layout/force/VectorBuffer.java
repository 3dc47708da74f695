package app.layout.force;

/**
 * A two-dimensional vector that layout steps write into.
 */
interface VectorBuffer {
  /**
   * Buffers are mutable: set, clear and subtract write into an existing buffer.
   */
  double getX();

  double getY();

  void set(double x, double y);

  void clear();

  /** The euclidean length. */
  double length();

  /** Writes this vector less the other one into result, and returns result. */
  VectorBuffer subtract(VectorBuffer other, VectorBuffer result);
}
