package app.graph.editor;

/**
 * Something a render context can show as its current view.
 */
public interface Viewable {
}
