package app.graph.editor;

/**
 * Hands a label's hyperlink events to listeners.
 */
public interface LabelHyperlinkSupport {
}
