package app.graph.editor;

/**
 * The selection model of a node realizer configuration (old name a.e.Jc).
 */
public interface Jc {
}
