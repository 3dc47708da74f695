package a.b.N;

/**
 * Assigns the ports of the edges of a layout graph.
 */
public interface E {
  void assignPorts(a.b.JS graph);
}
