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
public final class aE {
  private aE() {
  }

  /**
   * Writes the potential of every node of the network into result.
   * @param weight the weight of each edge (0 if none)
   * @param minLength the minimum length of each edge (0 if none)
   */
  public static void solve(a.J.B network, a.J.i result, a.J.G weight, a.J.G minLength) {
    for (List<a.J.Y> component : components(network)) {
      new Component(component, weight, minLength).solve(result);
    }
  }

  private static List<List<a.J.Y>> components(a.J.B network) {
    List<List<a.J.Y>> result = new ArrayList<List<a.J.Y>>();
    Set<a.J.Y> seen = new HashSet<a.J.Y>();
    for (a.J.Y start : network.nodeArray()) {
      if (!seen.add(start)) {
        continue;
      }
      List<a.J.Y> comp = new ArrayList<a.J.Y>();
      ArrayDeque<a.J.Y> todo = new ArrayDeque<a.J.Y>();
      todo.add(start);
      while (!todo.isEmpty()) {
        a.J.Y n = todo.poll();
        comp.add(n);
        for (a.J.o e : incident(n)) {
          a.J.Y m = e.source() == n ? e.target() : e.source();
          if (seen.add(m)) {
            todo.add(m);
          }
        }
      }
      result.add(comp);
    }
    return result;
  }

  static List<a.J.o> incident(a.J.Y n) {
    List<a.J.o> edges = new ArrayList<a.J.o>();
    for (a.J.u c = n.outEdges(); c.ok(); c.next()) {
      edges.add(c.edge());
    }
    for (a.J.u c = n.inEdges(); c.ok(); c.next()) {
      edges.add(c.edge());
    }
    return edges;
  }

  /** The simplex on one connected part of the network. */
  private static final class Component {
    private final List<a.J.Y> nodes;
    private final List<a.J.o> edges = new ArrayList<a.J.o>();
    private final a.J.G weight;
    private final a.J.G minLength;
    private final Map<a.J.Y, Integer> rank = new HashMap<a.J.Y, Integer>();
    private final Set<a.J.o> tree = new java.util.LinkedHashSet<a.J.o>();

    Component(List<a.J.Y> nodes, a.J.G weight, a.J.G minLength) {
      this.nodes = nodes;
      this.weight = weight;
      this.minLength = minLength;
      for (a.J.Y n : nodes) {
        for (a.J.u c = n.outEdges(); c.ok(); c.next()) {
          edges.add(c.edge());
        }
      }
    }

    void solve(a.J.i result) {
      initRank();
      feasibleTree();
      // Each exchange lowers the cost or keeps it; the bound guards against cycling on ties.
      for (int round = 0; round < 100 * (edges.size() + 1); round++) {
        a.J.o leave = null;
        Set<a.J.Y> tail = null;
        for (a.J.o e : tree) {
          Set<a.J.Y> t = tailSide(e);
          if (cutValue(t) < 0) {
            leave = e;
            tail = t;
            break;
          }
        }
        if (leave == null) {
          break;
        }
        a.J.o enter = null;
        for (a.J.o f : edges) {
          if (!tree.contains(f) && !tail.contains(f.source()) && tail.contains(f.target())
              && (enter == null || slack(f) < slack(enter))) {
            enter = f;
          }
        }
        if (enter == null) {
          // the cost is unbounded below; keep the feasible values
          break;
        }
        int delta = slack(enter);
        for (a.J.Y n : nodes) {
          if (!tail.contains(n)) {
            rank.put(n, rank.get(n) + delta);
          }
        }
        tree.remove(leave);
        tree.add(enter);
      }
      for (a.J.Y n : nodes) {
        result.setInt(n, rank.get(n));
      }
    }

    private int slack(a.J.o e) {
      return rank.get(e.target()) - rank.get(e.source()) - minLength.getInt(e);
    }

    /** Longest path ranks in topological order: the smallest values that meet every edge. */
    private void initRank() {
      Map<a.J.Y, Integer> inDegree = new HashMap<a.J.Y, Integer>();
      ArrayDeque<a.J.Y> ready = new ArrayDeque<a.J.Y>();
      for (a.J.Y n : nodes) {
        int deg = 0;
        for (a.J.u c = n.inEdges(); c.ok(); c.next()) {
          deg++;
        }
        inDegree.put(n, deg);
        rank.put(n, 0);
        if (deg == 0) {
          ready.add(n);
        }
      }
      while (!ready.isEmpty()) {
        a.J.Y n = ready.poll();
        for (a.J.u c = n.outEdges(); c.ok(); c.next()) {
          a.J.o e = c.edge();
          a.J.Y t = e.target();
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
      Set<a.J.Y> inTree = new HashSet<a.J.Y>();
      inTree.add(nodes.get(0));
      while (true) {
        boolean grown = true;
        while (grown) {
          grown = false;
          for (a.J.o e : edges) {
            boolean s = inTree.contains(e.source());
            boolean t = inTree.contains(e.target());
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
        a.J.o best = null;
        for (a.J.o e : edges) {
          if (inTree.contains(e.source()) != inTree.contains(e.target())
              && (best == null || slack(e) < slack(best))) {
            best = e;
          }
        }
        int delta = inTree.contains(best.source()) ? slack(best) : -slack(best);
        for (a.J.Y n : inTree) {
          rank.put(n, rank.get(n) + delta);
        }
      }
    }

    /** The nodes on the source side of the tree edge, once it is taken out of the tree. */
    private Set<a.J.Y> tailSide(a.J.o cut) {
      Set<a.J.Y> side = new HashSet<a.J.Y>();
      ArrayDeque<a.J.Y> todo = new ArrayDeque<a.J.Y>();
      side.add(cut.source());
      todo.add(cut.source());
      while (!todo.isEmpty()) {
        a.J.Y n = todo.poll();
        for (a.J.o e : incident(n)) {
          if (e != cut && tree.contains(e)) {
            a.J.Y m = e.source() == n ? e.target() : e.source();
            if (side.add(m)) {
              todo.add(m);
            }
          }
        }
      }
      return side;
    }

    /** The weight of the edges from the tail side to the other side, less those back. */
    private int cutValue(Set<a.J.Y> tail) {
      int value = 0;
      for (a.J.o e : edges) {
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
