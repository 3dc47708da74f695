package app.layout.force;

/**
 * Gives the force calculators registered at a graph.
 */
abstract class AbstractForceProvider {
  /**
   * Each subclass decides where the calculators for the given graph come from.
   */
  protected abstract a.J.DataProvider getCalculators(a.b.LayoutGraph graph);
}
