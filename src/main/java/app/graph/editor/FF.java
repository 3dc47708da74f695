package app.graph.editor;

/**
 * The clip policy of a node realizer configuration (old name a.e.FF).
 */
public interface FF {
}
