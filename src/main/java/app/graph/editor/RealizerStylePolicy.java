package app.graph.editor;

/**
 * The style policy of a node realizer configuration.
 */
public interface RealizerStylePolicy {
}
