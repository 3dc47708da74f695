package app.graph.editor;

/**
 * Data carried by a drag-and-drop transfer.
 */
public interface TransferData {
}
