package a.J;

/**
 * A directed edge of a graph.
 */
public class o {
  private final Y source;
  private final Y target;

  o(Y source, Y target) {
    this.source = source;
    this.target = target;
  }

  /** The source node. */
  public Y J_4() {
    return source;
  }

  /** The target node. */
  public Y a_6() {
    return target;
  }
}
