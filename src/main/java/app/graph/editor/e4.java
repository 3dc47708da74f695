package app.graph.editor;

/**
 * The label model source of a node realizer configuration (old name a.e.e4).
 */
public interface e4 extends LabelModelSource {
}
