package app.tree.view;

/**
 * Places the labels of a node view and reports the insets they need.
 */
public interface LabelPlacement {
}
