package app.graph.editor.J;

/**
 * The tree renderer of a node realizer configuration.
 */
public interface RealizerTreeRenderer {
}
