package app.graph;

/**
 * Gives a value per node or edge.
 */
public interface DataProvider extends app.base.DataProvider {
}
