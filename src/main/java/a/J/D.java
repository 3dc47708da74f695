package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over nodes.
 */
public class D {
  private final List<Y> nodes;
  private int index;

  D(List<Y> nodes) {
    this.nodes = new ArrayList<Y>(nodes);
  }

  /** Whether the cursor is on a node. */
  public boolean ok() {
    return index < nodes.size();
  }

  /** The current node. */
  public Y node() {
    return nodes.get(index);
  }

  /** Moves to the next node. */
  public void next() {
    index++;
  }
}
