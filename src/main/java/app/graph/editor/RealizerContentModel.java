package app.graph.editor;

/**
 * The content model of a node realizer configuration.
 */
public interface RealizerContentModel {
}
