package app.graph.editor;

/**
 * The clip policy of a node realizer configuration.
 */
public interface RealizerClipPolicy {
}
