package a.J;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of nodes.
 */
public class X extends a_2 {
  /** A cursor over the nodes. */
  public D nodes() {
    List<Y> nodes = new ArrayList<Y>();
    for (Object n : this) {
      nodes.add((Y) n);
    }
    return new D(nodes);
  }
}
