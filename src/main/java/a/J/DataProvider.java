package a.J;

/**
 * Gives values for keys such as nodes and edges.
 */
public interface DataProvider {
  /**
   * What a key without a value gives is left to implementations.
   */
  Object get(Object key);

  int getInt(Object key);

  boolean getBool(Object key);
}
