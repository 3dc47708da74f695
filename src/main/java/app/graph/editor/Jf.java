package app.graph.editor;

/**
 * The style policy of a node realizer configuration (old name a.e.Jf).
 */
public interface Jf {
}
