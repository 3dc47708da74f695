package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over edges.
 */
public class u {
  private final List<o> edges;
  private int index;

  u(List<o> edges) {
    this.edges = new ArrayList<o>(edges);
  }

  /** Whether the cursor is on an edge. */
  public boolean ok() {
    return index < edges.size();
  }

  /** The current edge. */
  public o edge() {
    return edges.get(index);
  }

  /** Moves to the next edge. */
  public void next() {
    index++;
  }
}
