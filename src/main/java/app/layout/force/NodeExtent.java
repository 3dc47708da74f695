package app.layout.force;

/**
 * Gives the extent of a node along one axis and the index of the grid line that holds it.
 */
interface NodeExtent {

  double getMin(a.J.Node node);

  double getMax(a.J.Node node);

  /**
   * The index must lie within the grid lines handed to the solver.
   */
  int getIndex(a.J.Node node);
}
