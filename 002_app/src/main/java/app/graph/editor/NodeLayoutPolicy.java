package app.graph.editor;

/**
 * Sizes a node view to its content.
 */
public interface NodeLayoutPolicy {
}
