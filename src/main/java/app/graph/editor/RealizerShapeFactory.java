package app.graph.editor;

/**
 * The shape factory of a node realizer configuration.
 */
public interface RealizerShapeFactory {
}
