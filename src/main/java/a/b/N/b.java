package a.b.N;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fixed nodes of a layout graph in place: the nodes that the provider under
 * {@link #FIXED_NODES_KEY} marks are put back where they were when {@link #restore()} is called.
 */
public class b {
  /** Key of the provider that marks the fixed nodes (getBool). */
  public static final Object FIXED_NODES_KEY = "a.b.N.b.FIXED_NODES_KEY";

  private final a.b.JS graph;
  private final Map<a.J.Y, a.F.X> fixed = new HashMap<a.J.Y, a.F.X>();

  public b(a.b.JS graph) {
    this.graph = graph;
    a.J.d marks = graph.getDataProvider(FIXED_NODES_KEY);
    if (marks != null) {
      for (a.J.D it = graph.nodes(); it.ok(); it.next()) {
        if (marks.getBool(it.node())) {
          fixed.put(it.node(), graph.getCenter(it.node()));
        }
      }
    }
  }

  /** Whether the node is fixed. */
  public boolean isFixed(a.J.Y node) {
    return fixed.containsKey(node);
  }

  /** Puts the fixed nodes back to their first centers. */
  public void restore() {
    for (Map.Entry<a.J.Y, a.F.X> e : fixed.entrySet()) {
      graph.setCenter(e.getKey(), e.getValue().getX(), e.getValue().getY());
    }
  }
}
