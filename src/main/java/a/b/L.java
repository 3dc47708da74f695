package a.b;

/**
 * Layout helpers.
 */
public final class L {
  private L() {
  }

  /** Moves the nodes of the cursor by (dx, dy). */
  public static void J(JS graph, a.J.D nodes, double dx, double dy) {
    for (; nodes.a_7(); nodes.b()) {
      a.F.X c = graph.a_30(nodes.a_4());
      graph.J(nodes.a_4(), c.a() + dx, c.J() + dy);
    }
  }
}
