package a.b.N;

/**
 * Assigns the ports of the edges of a layout graph.
 */
public interface PortAssigner {
  /**
   * PortAssignmentStage calls this after its core, if that core runs.
   */
  void assignPorts(a.b.LayoutGraph graph);
}
