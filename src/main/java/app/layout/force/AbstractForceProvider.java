package app.layout.force;

/**
 * Gives the force calculators registered at a graph.
 */
abstract class AbstractForceProvider {
  protected abstract a.J.d getCalculators(a.b.JS graph);
}
