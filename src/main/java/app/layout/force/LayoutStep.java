package app.layout.force;

/**
 * A step of a layout process.
 */
interface LayoutStep {
  /**
   * Runs the step once on the context's network.
   */
  void runStep(LayoutContext context);

  /** Forgets what earlier runs kept. */
  void reset();
}
