package app.graph.editor;

/**
 * The outline model of a node realizer configuration.
 */
public interface RealizerOutlineModel {
}
