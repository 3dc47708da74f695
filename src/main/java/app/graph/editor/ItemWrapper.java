package app.graph.editor;

/**
 * Wraps an item of a view for a visitor.
 */
public interface ItemWrapper {
}
