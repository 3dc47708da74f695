package app.base;

/**
 * Walks edges: ok tells whether an edge is current, edge gives it, next moves on.
 */
public interface EdgeCursor {
  boolean ok();

  Edge edge();

  /**
   * Returns an Edge, unlike the void next of the a.J cursors.
   */
  Edge next();
}
