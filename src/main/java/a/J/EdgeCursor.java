package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over edges.
 */
public class EdgeCursor {
  private final List<Edge> edges;
  private int index;

  EdgeCursor(List<Edge> edges) {
    // Copies the list, so edges added later do not change this walk.
    this.edges = new ArrayList<Edge>(edges);
  }

  /** Whether the cursor is on an edge. */
  public boolean ok() {
    return index < edges.size();
  }

  /** The current edge. */
  public Edge edge() {
    // Past the end this throws IndexOutOfBoundsException; check ok first.
    return edges.get(index);
  }

  /** Moves to the next edge. */
  public void next() {
    index++;
  }
}
