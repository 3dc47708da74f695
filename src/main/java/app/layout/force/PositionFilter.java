package app.layout.force;

/**
 * Gives a node's next location, written into the given buffer.
 */
interface PositionFilter {
  /**
   * NodeSwapper clears the buffer before each call and copies the returned location.
   */
  VectorBuffer apply(LayoutNode node, LayoutContext context, VectorBuffer buffer);
}
