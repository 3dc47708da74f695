package app.graph.editor;

/**
 * The arrow policy of a node realizer configuration.
 */
public interface RealizerArrowPolicy {
}
