package app.graph.editor;

/**
 * Index of the elements of a styled text.
 */
public interface ElementIndex {
}
