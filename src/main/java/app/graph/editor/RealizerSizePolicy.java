package app.graph.editor;

/**
 * The size policy of a node realizer configuration.
 */
public interface RealizerSizePolicy {
}
