package app.graph.editor;

/**
 * The node placer of a node realizer configuration (old name a.e.eo).
 */
public interface eo {
}
