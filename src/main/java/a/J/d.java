package a.J;

/**
 * Gives values for keys such as nodes and edges.
 */
public interface d {
  Object get(Object key);

  int getInt(Object key);

  boolean getBool(Object key);
}
