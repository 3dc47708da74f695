package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over nodes.
 */
public class NodeCursor {
  private final List<Node> nodes;
  private int index;

  NodeCursor(List<Node> nodes) {
    // Copies the list, so nodes created during a walk are not visited.
    this.nodes = new ArrayList<Node>(nodes);
  }

  /** Whether the cursor is on a node. */
  public boolean ok() {
    return index < nodes.size();
  }

  /** The current node. */
  public Node node() {
    return nodes.get(index);
  }

  /** Moves to the next node. */
  public void next() {
    index++;
  }
}
