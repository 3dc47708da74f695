package a.b.N;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fixed nodes of a layout graph in place: the nodes that the provider under
 * {@link #FIXED_NODES_KEY} marks are put back where they were when {@link #restore()} is called.
 */
public class FixedNodeKeeper {
  /** Key of the provider that marks the fixed nodes (getBool). */
  public static final Object FIXED_NODES_KEY = "a.b.N.b.FIXED_NODES_KEY";

  private final a.b.LayoutGraph graph;
  private final Map<a.J.Node, a.F.Point> fixed = new HashMap<a.J.Node, a.F.Point>();

  public FixedNodeKeeper(a.b.LayoutGraph graph) {
    this.graph = graph;
    // Without a provider under the key no node is fixed, and restore does nothing.
    a.J.DataProvider marks = graph.getDataProvider(FIXED_NODES_KEY);
    if (marks != null) {
      for (a.J.NodeCursor it = graph.nodes(); it.ok(); it.next()) {
        if (marks.getBool(it.node())) {
          // The Point is immutable, so this keeps the center as it was at construction; restore
          // undoes any later move.
          fixed.put(it.node(), graph.getCenter(it.node()));
        }
      }
    }
  }

  /** Whether the node is fixed. */
  public boolean isFixed(a.J.Node node) {
    return fixed.containsKey(node);
  }

  /** Puts the fixed nodes back to their first centers. */
  public void restore() {
    for (Map.Entry<a.J.Node, a.F.Point> e : fixed.entrySet()) {
      graph.setCenter(e.getKey(), e.getValue().getX(), e.getValue().getY());
    }
  }
}
