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
  public Y source() {
    return source;
  }

  /** The target node. */
  public Y target() {
    return target;
  }
}
