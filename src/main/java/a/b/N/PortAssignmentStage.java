package a.b.N;

/**
 * A layout stage that assigns the edge ports of a graph and may run a core step.
 */
public class PortAssignmentStage {
  private final Object core;
  private final PortAssigner portAssigner;
  private boolean coreEnabled = true;

  public PortAssignmentStage(Object core, PortAssigner portAssigner) {
    this.core = core;
    this.portAssigner = portAssigner;
  }

  /** Whether the core step runs. */
  public void setCoreEnabled(boolean enabled) {
    coreEnabled = enabled;
  }

  public void doLayout(a.b.LayoutGraph graph) {
    // The core takes part only when it is itself a PortAssigner; it runs before portAssigner.
    if (coreEnabled && core instanceof PortAssigner) {
      ((PortAssigner) core).assignPorts(graph);
    }
    // A null portAssigner is skipped.
    if (portAssigner != null) {
      portAssigner.assignPorts(graph);
    }
  }
}
