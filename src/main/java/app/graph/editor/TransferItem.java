package app.graph.editor;

/**
 * An item carried by a drag-and-drop transfer.
 */
public interface TransferItem {
}
