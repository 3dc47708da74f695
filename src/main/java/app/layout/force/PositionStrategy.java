package app.layout.force;

/**
 * Computes where a node goes.
 */
interface PositionStrategy {
  /**
   * The result is copied into the node's location, so it may be a reused buffer.
   */
  VectorBuffer computeLocation(LayoutNode node, LayoutContext context);
}
