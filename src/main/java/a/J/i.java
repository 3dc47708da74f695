package a.J;

/**
 * Holds a value per node.
 */
public interface i extends d {
  void a(Object node, int value);
}
