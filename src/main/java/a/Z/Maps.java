package a.Z;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates maps that hold values per edge or per node.
 */
public final class Maps {
  private Maps() {
  }

  /** A new edge map. */
  public static a.J.EdgeMap createEdgeMap() {
    // Each call gives a new map; edge and node maps share one class.
    return new ValueMap();
  }

  /** A new node map. */
  public static a.J.NodeMap createNodeMap() {
    return new ValueMap();
  }

  /** A hash map of values; keys without a value give null, 0 and false. */
  static final class ValueMap implements a.J.EdgeMap, a.J.NodeMap {
    private final Map<Object, Object> values = new HashMap<Object, Object>();

    public void setInt(Object key, int value) {
      values.put(key, Integer.valueOf(value));
    }

    public Object get(Object key) {
      return values.get(key);
    }

    public int getInt(Object key) {
      Object v = values.get(key);
      // A missing key gives 0, so unset weights and lengths count as 0.
      return v == null ? 0 : ((Number) v).intValue();
    }

    public boolean getBool(Object key) {
      Object v = values.get(key);
      // A missing key, or a non-Boolean value such as the Integers setInt stores, gives false.
      return v instanceof Boolean && ((Boolean) v).booleanValue();
    }
  }
}
