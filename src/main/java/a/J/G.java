package a.J;

/**
 * Holds an int value per edge.
 */
public interface G extends d {
  void setInt(Object edge, int value);
}
