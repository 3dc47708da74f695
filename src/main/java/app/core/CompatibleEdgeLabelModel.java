package app.core;

/**
 * An edge label model that layouts can place labels with.
 */
public interface CompatibleEdgeLabelModel extends EdgeLabelModel {
}
