package app.graph.editor;

/**
 * The layout policy of a node realizer configuration (old name a.e.de).
 */
public interface de {
}
