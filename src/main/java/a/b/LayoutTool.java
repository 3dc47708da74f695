package a.b;

/**
 * Layout helpers.
 */
public final class LayoutTool {
  private LayoutTool() {
  }

  /** Moves the nodes of the cursor by (dx, dy). */
  public static void moveNodes(LayoutGraph graph, a.J.NodeCursor nodes, double dx, double dy) {
    // Uses up the cursor; it stands past the end afterwards.
    for (; nodes.ok(); nodes.next()) {
      a.F.Point c = graph.getCenter(nodes.node());
      graph.setCenter(nodes.node(), c.getX() + dx, c.getY() + dy);
    }
  }
}
