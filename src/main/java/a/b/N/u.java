package a.b.N;

/**
 * A layout stage that assigns the edge ports of a graph and may run a core step.
 */
public class u {
  private final Object core;
  private final E ports;
  private boolean coreEnabled = true;

  public u(Object core, E ports) {
    this.core = core;
    this.ports = ports;
  }

  /** Whether the core step runs. */
  public void setCoreEnabled(boolean enabled) {
    coreEnabled = enabled;
  }

  public void doLayout(a.b.JS graph) {
    if (coreEnabled && core instanceof E) {
      ((E) core).assignPorts(graph);
    }
    if (ports != null) {
      ports.assignPorts(graph);
    }
  }
}
