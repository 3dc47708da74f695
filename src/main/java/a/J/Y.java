package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a graph; it knows the edges that leave and enter it.
 */
public class Y {
  final List<o> out = new ArrayList<o>();
  final List<o> in = new ArrayList<o>();
  final B graph;

  Y(B graph) {
    this.graph = graph;
  }

  /** The edges that leave this node. */
  public u outEdges() {
    return new u(out);
  }

  /** The edges that enter this node. */
  public u inEdges() {
    return new u(in);
  }
}
