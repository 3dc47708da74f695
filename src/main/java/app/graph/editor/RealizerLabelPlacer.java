package app.graph.editor;

/**
 * The label placer of a node realizer configuration.
 */
public interface RealizerLabelPlacer {
}
