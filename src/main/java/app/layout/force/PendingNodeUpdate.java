package app.layout.force;

/**
 * A node whose filters a step runs as a task.
 */
class PendingNodeUpdate implements Runnable {
  private final NodeSwapper step;
  private final LayoutNode node;
  private final LayoutContext context;

  PendingNodeUpdate(NodeSwapper step, LayoutNode node, LayoutContext context) {
    this.step = step;
    this.node = node;
    this.context = context;
  }

  LayoutNode getNode() {
    return node;
  }

  public void run() {
    // Only runs the filters; NodeSwapper applies the update afterwards through getNode.
    step.applyFilters(node, context);
  }
}
