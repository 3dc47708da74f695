package app.graph.editor;

/**
 * The label model source of a node realizer configuration.
 */
public interface RealizerLabelModelSource extends LabelModelSource {
}
