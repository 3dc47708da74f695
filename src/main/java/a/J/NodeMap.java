package a.J;

/**
 * Holds a value per node.
 */
public interface NodeMap extends DataProvider {
  /**
   * Setting the same node again replaces its earlier value.
   */
  void setInt(Object node, int value);
}
