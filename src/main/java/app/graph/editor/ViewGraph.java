package app.graph.editor;

/**
 * The graph a canvas paints.
 */
public interface ViewGraph {
}
