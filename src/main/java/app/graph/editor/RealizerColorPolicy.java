package app.graph.editor;

/**
 * The color policy of a node realizer configuration.
 */
public interface RealizerColorPolicy {
}
