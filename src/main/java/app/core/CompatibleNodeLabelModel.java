package app.core;

/**
 * A node label model that layouts can place labels with.
 */
public interface CompatibleNodeLabelModel extends NodeLabelModel {
}
