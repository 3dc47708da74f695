package app.graph.editor;

/**
 * A label configuration part (old name a.e.k).
 */
public interface k {
}
