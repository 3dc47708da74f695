package a.b;

/**
 * Layout helpers.
 */
public final class L {
  private L() {
  }

  /** Moves the nodes of the cursor by (dx, dy). */
  public static void moveNodes(JS graph, a.J.D nodes, double dx, double dy) {
    for (; nodes.ok(); nodes.next()) {
      a.F.X c = graph.getCenter(nodes.node());
      graph.setCenter(nodes.node(), c.getX() + dx, c.getY() + dy);
    }
  }
}
