package app.graph.editor;

/**
 * The content model of a node realizer configuration (old name a.e.K).
 */
public interface K {
}
