package a.J;

/**
 * Holds a value per node.
 */
public interface i extends d {
  void setInt(Object node, int value);
}
