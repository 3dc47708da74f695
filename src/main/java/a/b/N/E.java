package a.b.N;

/**
 * Assigns the ports of the edges of a layout graph.
 */
public interface E {
  void a(a.b.JS graph);
}
