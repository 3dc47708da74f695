package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a graph; it knows the edges that leave and enter it.
 */
public class Node {
  /**
   * Filled by Graph.createEdge; the cursors copy these lists, so a walk sees a snapshot.
   */
  final List<Edge> out = new ArrayList<Edge>();
  final List<Edge> in = new ArrayList<Edge>();
  final Graph graph;

  Node(Graph graph) {
    this.graph = graph;
  }

  /** The edges that leave this node. */
  public EdgeCursor outEdges() {
    return new EdgeCursor(out);
  }

  /** The edges that enter this node. */
  public EdgeCursor inEdges() {
    return new EdgeCursor(in);
  }
}
