package app.graph.editor;

/**
 * The outline model of a node realizer configuration (old name a.e.XH).
 */
public interface XH {
}
