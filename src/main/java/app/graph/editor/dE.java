package app.graph.editor;

/**
 * The arrow policy of a node realizer configuration (old name a.e.dE).
 */
public interface dE {
}
