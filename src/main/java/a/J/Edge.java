package a.J;

/**
 * A directed edge of a graph.
 */
public class Edge {
  private final Node source;
  private final Node target;

  /**
   * Package-private; Graph.createEdge builds edges and registers them with both end nodes.
   */
  Edge(Node source, Node target) {
    this.source = source;
    this.target = target;
  }

  /** The source node. */
  public Node source() {
    return source;
  }

  /** The target node. */
  public Node target() {
    return target;
  }
}
