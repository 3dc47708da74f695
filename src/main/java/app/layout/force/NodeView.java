package app.layout.force;

/**
 * What a force sees of a node: its location and radius.
 */
interface NodeView {
  VectorBuffer getLocation();

  double getRadius();
}
