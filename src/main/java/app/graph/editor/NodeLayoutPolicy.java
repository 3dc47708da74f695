package app.graph.editor;

/**
 * Sizes a node view to its content; a layout policy of node realizer configurations.
 */
public interface NodeLayoutPolicy extends RealizerLayoutPolicy {
}
