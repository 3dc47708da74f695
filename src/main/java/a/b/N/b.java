package a.b.N;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fixed nodes of a layout graph in place: the nodes that the provider under
 * {@link #FIXED_NODES_KEY} marks are put back where they were when {@link #J()} is called.
 */
public class b {
  /** Key of the provider that marks the fixed nodes (getBool). */
  public static final Object FIXED_NODES_KEY = "a.b.N.b.FIXED_NODES_KEY";

  private final a.b.JS graph;
  private final Map<a.J.Y, a.F.X> fixed = new HashMap<a.J.Y, a.F.X>();

  public b(a.b.JS graph) {
    this.graph = graph;
    a.J.d marks = graph.a(FIXED_NODES_KEY);
    if (marks != null) {
      for (a.J.D it = graph.a_20(); it.a_7(); it.b()) {
        if (marks.getBool(it.a_4())) {
          fixed.put(it.a_4(), graph.a_30(it.a_4()));
        }
      }
    }
  }

  /** Whether the node is fixed. */
  public boolean J_4(a.J.Y node) {
    return fixed.containsKey(node);
  }

  /** Puts the fixed nodes back to their first centers. */
  public void J() {
    for (Map.Entry<a.J.Y, a.F.X> e : fixed.entrySet()) {
      graph.J(e.getKey(), e.getValue().a(), e.getValue().J());
    }
  }
}
