package app.graph.editor;

/**
 * Supplies the label model of a node realizer configuration.
 */
public interface LabelModelSource {
}
