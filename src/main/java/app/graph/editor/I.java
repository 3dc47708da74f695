package app.graph.editor;

/**
 * The label placer of a node realizer configuration (old name a.e.I).
 */
public interface I {
}
