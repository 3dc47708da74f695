package a.h;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks of constraint networks.
 */
public final class JI {
  private JI() {
  }

  /**
   * Whether the network has a directed cycle. The solver needs an acyclic network: a cycle of
   * minimum lengths cannot be met.
   */
  public static boolean hasCycle(a.J.B network) {
    Map<a.J.Y, Integer> inDegree = new HashMap<a.J.Y, Integer>();
    a.J.Y[] nodes = network.nodeArray();
    java.util.ArrayDeque<a.J.Y> ready = new java.util.ArrayDeque<a.J.Y>();
    for (a.J.Y n : nodes) {
      int deg = 0;
      for (a.J.u c = n.inEdges(); c.ok(); c.next()) {
        deg++;
      }
      inDegree.put(n, deg);
      if (deg == 0) {
        ready.add(n);
      }
    }
    int seen = 0;
    while (!ready.isEmpty()) {
      a.J.Y n = ready.poll();
      seen++;
      for (a.J.u c = n.outEdges(); c.ok(); c.next()) {
        a.J.Y t = c.edge().target();
        int deg = inDegree.get(t) - 1;
        inDegree.put(t, deg);
        if (deg == 0) {
          ready.add(t);
        }
      }
    }
    return seen < nodes.length;
  }
}
