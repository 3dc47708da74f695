package a.h;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Integer potentials for an acyclic constraint network, by network simplex: every edge e asks
 * value(target) - value(source) &gt;= minLength(e), and the sum of weight(e) times that difference is
 * made as small as possible.
 */
public final class NetworkSimplex {
  private NetworkSimplex() {
  }

  /**
   * Writes the potential of every node of the network into result.
   * @param weight the weight of each edge (0 if none)
   * @param minLength the minimum length of each edge (0 if none)
   */
  public static void solve(a.J.Graph network, a.J.NodeMap result, a.J.EdgeMap weight, a.J.EdgeMap minLength) {
    // Each weakly connected part is solved on its own; the values of different parts are not
    // aligned.
    for (List<a.J.Node> component : components(network)) {
      new Component(component, weight, minLength).solve(result);
    }
  }

  /**
   * Breadth-first search over edges in both directions, so parts are weakly connected.
   */
  private static List<List<a.J.Node>> components(a.J.Graph network) {
    List<List<a.J.Node>> result = new ArrayList<List<a.J.Node>>();
    Set<a.J.Node> seen = new HashSet<a.J.Node>();
    for (a.J.Node start : network.nodeArray()) {
      // A node already placed in an earlier part is skipped.
      if (!seen.add(start)) {
        continue;
      }
      List<a.J.Node> comp = new ArrayList<a.J.Node>();
      ArrayDeque<a.J.Node> todo = new ArrayDeque<a.J.Node>();
      todo.add(start);
      while (!todo.isEmpty()) {
        a.J.Node n = todo.poll();
        comp.add(n);
        for (a.J.Edge e : incident(n)) {
          // A self-loop gives m equal to n, which is already seen.
          a.J.Node m = e.source() == n ? e.target() : e.source();
          if (seen.add(m)) {
            todo.add(m);
          }
        }
      }
      result.add(comp);
    }
    return result;
  }

  /**
   * Out-edges first, then in-edges; a self-loop shows up twice.
   */
  static List<a.J.Edge> incident(a.J.Node n) {
    List<a.J.Edge> edges = new ArrayList<a.J.Edge>();
    for (a.J.EdgeCursor c = n.outEdges(); c.ok(); c.next()) {
      edges.add(c.edge());
    }
    for (a.J.EdgeCursor c = n.inEdges(); c.ok(); c.next()) {
      edges.add(c.edge());
    }
    return edges;
  }

  /** The simplex on one connected part of the network. */
  private static final class Component {
    private final List<a.J.Node> nodes;
    private final List<a.J.Edge> edges = new ArrayList<a.J.Edge>();
    private final a.J.EdgeMap weight;
    private final a.J.EdgeMap minLength;
    private final Map<a.J.Node, Integer> rank = new HashMap<a.J.Node, Integer>();
    private final Set<a.J.Edge> tree = new java.util.LinkedHashSet<a.J.Edge>();

    Component(List<a.J.Node> nodes, a.J.EdgeMap weight, a.J.EdgeMap minLength) {
      this.nodes = nodes;
      this.weight = weight;
      this.minLength = minLength;
      // Takes each edge once, from its source's out list; both ends lie in this part.
      for (a.J.Node n : nodes) {
        for (a.J.EdgeCursor c = n.outEdges(); c.ok(); c.next()) {
          edges.add(c.edge());
        }
      }
    }

    void solve(a.J.NodeMap result) {
      // initRank meets every edge; feasibleTree keeps that and builds the tight spanning tree the
      // exchanges need.
      initRank();
      feasibleTree();
      // Each exchange lowers the cost or keeps it; the bound guards against cycling on ties.
      for (int round = 0; round < 100 * (edges.size() + 1); round++) {
        a.J.Edge leave = null;
        Set<a.J.Node> tail = null;
        // The set keeps insertion order, so edges are tried in the order they joined the tree.
        for (a.J.Edge e : tree) {
          Set<a.J.Node> t = tailSide(e);
          // Lengthening this tree edge changes the cost by its cut value, so a negative value
          // means a cheaper layout exists.
          if (cutValue(t) < 0) {
            leave = e;
            tail = t;
            break;
          }
        }
        if (leave == null) {
          break;
        }
        a.J.Edge enter = null;
        // Only non-tree edges from the head side into the tail side lose slack as the head side
        // rises; the smallest slack keeps all of them at 0 or above.
        for (a.J.Edge f : edges) {
          if (!tree.contains(f) && !tail.contains(f.source()) && tail.contains(f.target())
              && (enter == null || slack(f) < slack(enter))) {
            enter = f;
          }
        }
        if (enter == null) {
          // the cost is unbounded below; keep the feasible values
          break;
        }
        // Raising the head side by delta makes enter tight and changes the cost by delta times the
        // cut value: cut value -2 and delta 3 lower it by 6.
        int delta = slack(enter);
        for (a.J.Node n : nodes) {
          if (!tail.contains(n)) {
            rank.put(n, rank.get(n) + delta);
          }
        }
        // The swap keeps a spanning tree: enter rejoins the two sides that removing leave split.
        tree.remove(leave);
        tree.add(enter);
      }
      for (a.J.Node n : nodes) {
        // Values are written as they stand; feasibleTree shifts can leave some below 0.
        result.setInt(n, rank.get(n));
      }
    }

    private int slack(a.J.Edge e) {
      // 0 means the edge is tight; after initRank it is never below 0.
      return rank.get(e.target()) - rank.get(e.source()) - minLength.getInt(e);
    }

    /** Longest path ranks in topological order: the smallest values that meet every edge. */
    private void initRank() {
      // Needs an acyclic part: a node on a cycle never becomes ready and keeps rank 0.
      Map<a.J.Node, Integer> inDegree = new HashMap<a.J.Node, Integer>();
      ArrayDeque<a.J.Node> ready = new ArrayDeque<a.J.Node>();
      for (a.J.Node n : nodes) {
        int deg = 0;
        for (a.J.EdgeCursor c = n.inEdges(); c.ok(); c.next()) {
          deg++;
        }
        inDegree.put(n, deg);
        rank.put(n, 0);
        if (deg == 0) {
          ready.add(n);
        }
      }
      while (!ready.isEmpty()) {
        a.J.Node n = ready.poll();
        for (a.J.EdgeCursor c = n.outEdges(); c.ok(); c.next()) {
          a.J.Edge e = c.edge();
          a.J.Node t = e.target();
          // Longest path: a to c of length 2, and a to b to c of lengths 1 and 3, give c rank 4.
          rank.put(t, Math.max(rank.get(t), rank.get(n) + minLength.getInt(e)));
          int deg = inDegree.get(t) - 1;
          inDegree.put(t, deg);
          if (deg == 0) {
            ready.add(t);
          }
        }
      }
    }

    /** Grows a spanning tree of tight edges, shifting the tree where no tight edge leads on. */
    private void feasibleTree() {
      Set<a.J.Node> inTree = new HashSet<a.J.Node>();
      // Every part holds at least its start node, so index 0 exists.
      inTree.add(nodes.get(0));
      while (true) {
        boolean grown = true;
        while (grown) {
          grown = false;
          for (a.J.Edge e : edges) {
            boolean s = inTree.contains(e.source());
            boolean t = inTree.contains(e.target());
            // Only tight edges join, so whole-tree shifts below never change a tree edge's slack.
            if (s != t && slack(e) == 0) {
              tree.add(e);
              inTree.add(s ? e.target() : e.source());
              grown = true;
            }
          }
        }
        if (inTree.size() == nodes.size()) {
          return;
        }
        // The part is connected, so while the tree is not spanning some edge crosses its border
        // and best is set.
        a.J.Edge best = null;
        for (a.J.Edge e : edges) {
          if (inTree.contains(e.source()) != inTree.contains(e.target())
              && (best == null || slack(e) < slack(best))) {
            best = e;
          }
        }
        // Shifting by the smallest crossing slack makes best tight without pushing any crossing
        // edge below 0: with source inside and slack 2, the tree moves up 2.
        int delta = inTree.contains(best.source()) ? slack(best) : -slack(best);
        for (a.J.Node n : inTree) {
          rank.put(n, rank.get(n) + delta);
        }
      }
    }

    /** The nodes on the source side of the tree edge, once it is taken out of the tree. */
    private Set<a.J.Node> tailSide(a.J.Edge cut) {
      // Walks tree edges only, skipping cut; the tree falls into two sides, and this is the one
      // holding cut's source.
      Set<a.J.Node> side = new HashSet<a.J.Node>();
      ArrayDeque<a.J.Node> todo = new ArrayDeque<a.J.Node>();
      side.add(cut.source());
      todo.add(cut.source());
      while (!todo.isEmpty()) {
        a.J.Node n = todo.poll();
        for (a.J.Edge e : incident(n)) {
          if (e != cut && tree.contains(e)) {
            a.J.Node m = e.source() == n ? e.target() : e.source();
            if (side.add(m)) {
              todo.add(m);
            }
          }
        }
      }
      return side;
    }

    /** The weight of the edges from the tail side to the other side, less those back. */
    private int cutValue(Set<a.J.Node> tail) {
      // E.g. tail-to-head weights 3 and 1 and a head-to-tail weight 5 give -1.
      int value = 0;
      for (a.J.Edge e : edges) {
        boolean s = tail.contains(e.source());
        boolean t = tail.contains(e.target());
        if (s && !t) {
          value += weight.getInt(e);
        } else if (!s && t) {
          value -= weight.getInt(e);
        }
      }
      return value;
    }
  }
}
