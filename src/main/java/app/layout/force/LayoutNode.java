package app.layout.force;

/**
 * The layout state of one node of a network: location, radius, inertia and the force on it.
 * An inertia of 1 means the node is placed directly by the position strategy.
 */
class LayoutNode implements NodeView {
  private final a.J.Node node;
  /**
   * Each node owns its location and force buffers, and they are changed in place.
   */
  private final VectorBuffer location = new SimpleVectorBuffer();
  private final VectorBuffer force = new SimpleVectorBuffer();
  private final double radius;
  private final double inertia;

  LayoutNode(a.J.Node node, double radius, double inertia) {
    this.node = node;
    this.radius = radius;
    this.inertia = inertia;
  }

  a.J.Node getNode() {
    return node;
  }

  double getInertia() {
    return inertia;
  }

  VectorBuffer getForce() {
    return force;
  }

  void resetForces() {
    // Empties the force buffer in place, so the node keeps the same buffer object.
    force.clear();
  }

  public VectorBuffer getLocation() {
    return location;
  }

  void setLocation(VectorBuffer to) {
    // Copies the coordinates, so the caller may reuse or clear the buffer it passed.
    location.set(to.getX(), to.getY());
  }

  public double getRadius() {
    return radius;
  }
}
