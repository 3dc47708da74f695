package app.graph.editor;

/**
 * Places a node view's content and gives its minimum and maximum size.
 */
public interface NodePlacer {
}
