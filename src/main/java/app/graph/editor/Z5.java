package app.graph.editor;

/**
 * The decorator of a node realizer configuration (old name a.e.Z5).
 */
public interface Z5 {
}
