package app.graph.editor;

/**
 * The result of a layout run.
 */
public interface LayoutResult {
}
