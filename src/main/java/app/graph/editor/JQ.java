package app.graph.editor;

/**
 * A label configuration part (old name a.e.JQ).
 */
public interface JQ {
}
