package app.layout.force;

/**
 * Told when a step has moved a node.
 */
interface NodeUpdateListener {
  void nodeUpdated(LayoutNode node, LayoutContext context, VectorBuffer buffer);
}
