package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of nodes.
 */
public class NodeList extends ObjectList {
  /** A cursor over the nodes. */
  public NodeCursor nodes() {
    List<Node> nodes = new ArrayList<Node>();
    for (Object n : this) {
      // Every entry must be a Node, or this cast throws ClassCastException.
      nodes.add((Node) n);
    }
    return new NodeCursor(nodes);
  }
}
