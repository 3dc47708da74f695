package a.Z;

/**
 * Base class for data providers: every key gives null, 0 and false, unless a subclass overrides
 * the getter.
 */
public abstract class DataProviderAdapter implements a.J.DataProvider {
  public Object get(Object key) {
    // Null tells Graph.getDefault to go on to the next provider.
    return null;
  }

  public int getInt(Object key) {
    return 0;
  }

  public boolean getBool(Object key) {
    return false;
  }
}
