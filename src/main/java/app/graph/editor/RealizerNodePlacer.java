package app.graph.editor;

/**
 * The node placer of a node realizer configuration.
 */
public interface RealizerNodePlacer {
}
