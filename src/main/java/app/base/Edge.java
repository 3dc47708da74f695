package app.base;

/**
 * A directed edge of a graph.
 */
public interface Edge {
  /**
   * The node the edge leaves; target gives the node it enters.
   */
  Node source();

  Node target();

  /** The graph that holds the edge. */
  Object getGraph();

  boolean isSelfLoop();
}
