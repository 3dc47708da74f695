package app.base;

/**
 * A node of a graph.
 */
public interface Node {
}
