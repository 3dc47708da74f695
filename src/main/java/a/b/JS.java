package a.b;

import java.util.HashMap;
import java.util.Map;

/**
 * A graph whose nodes have a size and a center, and that holds data providers by key.
 */
public class JS extends a.J.B {
  private final Map<a.J.Y, double[]> geometry = new HashMap<a.J.Y, double[]>();
  private final Map<Object, a.J.d> providers = new HashMap<Object, a.J.d>();

  private double[] geometryOf(a.J.Y node) {
    double[] g = geometry.get(node);
    if (g == null) {
      // center x, center y, width, height
      g = new double[] {0, 0, 30, 30};
      geometry.put(node, g);
    }
    return g;
  }

  /** The bounds of the node. */
  public a.F.W getBounds(a.J.Y node) {
    double[] g = geometryOf(node);
    return new a.F.W(g[0] - g[2] / 2, g[1] - g[3] / 2, g[2], g[3]);
  }

  /** The center of the node. */
  public a.F.X getCenter(a.J.Y node) {
    double[] g = geometryOf(node);
    return new a.F.X(g[0], g[1]);
  }

  /** Moves the center of the node to (x, y). */
  public void setCenter(a.J.Y node, double x, double y) {
    double[] g = geometryOf(node);
    g[0] = x;
    g[1] = y;
  }

  /** Sets the size of the node; its center stays. */
  public void setSize(a.J.Y node, double width, double height) {
    double[] g = geometryOf(node);
    g[2] = width;
    g[3] = height;
  }

  /** The data provider registered under the key, or null. */
  public a.J.d getDataProvider(Object key) {
    return providers.get(key);
  }

  /** Registers a data provider under the key. */
  public void addDataProvider(Object key, a.J.d provider) {
    providers.put(key, provider);
  }
}
