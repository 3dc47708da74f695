package app.graph.editor;

/**
 * The size policy of a node realizer configuration (old name a.e.eZ).
 */
public interface eZ {
}
