package app.graph.editor;

/**
 * The selection model of a node realizer configuration.
 */
public interface RealizerSelectionModel {
}
