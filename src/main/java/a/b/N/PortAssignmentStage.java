package a.b.N;

/**
 * A layout stage that assigns the edge ports of a graph and may run a core step.
 */
public class PortAssignmentStage {
  private final Object core;
  private final PortAssigner ports;
  private boolean coreEnabled = true;

  public PortAssignmentStage(Object core, PortAssigner ports) {
    this.core = core;
    this.ports = ports;
  }

  /** Whether the core step runs. */
  public void setCoreEnabled(boolean enabled) {
    coreEnabled = enabled;
  }

  public void doLayout(a.b.LayoutGraph graph) {
    if (coreEnabled && core instanceof PortAssigner) {
      ((PortAssigner) core).assignPorts(graph);
    }
    if (ports != null) {
      ports.assignPorts(graph);
    }
  }
}
