package app.graph.editor;

/**
 * The shape factory of a node realizer configuration (old name a.e.ZM).
 */
public interface ZM {
}
