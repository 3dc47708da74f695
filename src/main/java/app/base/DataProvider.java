package app.base;

/**
 * Gives a value per key.
 */
public interface DataProvider {
  /**
   * What a key without a value gives is left to implementations.
   */
  Object get(Object key);
}
