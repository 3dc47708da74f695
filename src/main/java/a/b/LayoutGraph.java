package a.b;

import java.util.HashMap;
import java.util.Map;

/**
 * A graph whose nodes have a size and a center, and that holds data providers by key.
 */
public class LayoutGraph extends a.J.Graph {
  private final Map<a.J.Node, double[]> geometry = new HashMap<a.J.Node, double[]>();
  private final Map<Object, a.J.DataProvider> providers = new HashMap<Object, a.J.DataProvider>();

  /**
   * A node never set gets a 30 by 30 box centered at the origin, and reading it stores that box.
   */
  private double[] geometryOf(a.J.Node node) {
    double[] g = geometry.get(node);
    if (g == null) {
      // center x, center y, width, height
      g = new double[] {0, 0, 30, 30};
      geometry.put(node, g);
    }
    return g;
  }

  /** The bounds of the node. */
  public a.F.Rectangle getBounds(a.J.Node node) {
    double[] g = geometryOf(node);
    // Upper left corner is center minus half the size: center (0,0), size 30 by 30 gives
    // (-15,-15).
    return new a.F.Rectangle(g[0] - g[2] / 2, g[1] - g[3] / 2, g[2], g[3]);
  }

  /** The center of the node. */
  public a.F.Point getCenter(a.J.Node node) {
    double[] g = geometryOf(node);
    return new a.F.Point(g[0], g[1]);
  }

  /** Moves the center of the node to (x, y). */
  public void setCenter(a.J.Node node, double x, double y) {
    double[] g = geometryOf(node);
    g[0] = x;
    g[1] = y;
  }

  /** Sets the size of the node; its center stays. */
  public void setSize(a.J.Node node, double width, double height) {
    double[] g = geometryOf(node);
    g[2] = width;
    g[3] = height;
  }

  /** The data provider registered under the key, or null. */
  public a.J.DataProvider getDataProvider(Object key) {
    return providers.get(key);
  }

  /** Registers a data provider under the key. */
  public void addDataProvider(Object key, a.J.DataProvider provider) {
    // A second provider under the same key replaces the first.
    providers.put(key, provider);
  }
}
