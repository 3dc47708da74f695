package a.J;

/**
 * Holds an int value per edge.
 */
public interface EdgeMap extends DataProvider {
  /**
   * Setting the same edge again replaces its earlier value.
   */
  void setInt(Object edge, int value);
}
