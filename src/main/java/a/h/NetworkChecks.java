package a.h;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks of constraint networks.
 */
public final class NetworkChecks {
  private NetworkChecks() {
  }

  /**
   * Whether the network has a directed cycle. The solver needs an acyclic network: a cycle of
   * minimum lengths cannot be met.
   */
  public static boolean hasCycle(a.J.Graph network) {
    Map<a.J.Node, Integer> inDegree = new HashMap<a.J.Node, Integer>();
    a.J.Node[] nodes = network.nodeArray();
    java.util.ArrayDeque<a.J.Node> ready = new java.util.ArrayDeque<a.J.Node>();
    for (a.J.Node n : nodes) {
      int deg = 0;
      for (a.J.EdgeCursor c = n.inEdges(); c.ok(); c.next()) {
        deg++;
      }
      inDegree.put(n, deg);
      if (deg == 0) {
        ready.add(n);
      }
    }
    // Kahn's algorithm: nodes on a cycle never reach in-degree 0, so fewer than all nodes are
    // seen.
    int seen = 0;
    while (!ready.isEmpty()) {
      a.J.Node n = ready.poll();
      seen++;
      for (a.J.EdgeCursor c = n.outEdges(); c.ok(); c.next()) {
        a.J.Node t = c.edge().target();
        // Each edge lowers its target's count once; parallel edges count separately, and a
        // self-loop keeps its node from ever becoming ready.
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
