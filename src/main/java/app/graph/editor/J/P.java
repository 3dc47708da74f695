package app.graph.editor.J;

/**
 * The tree renderer of a node realizer configuration (old name a.e.J.P).
 */
public interface P {
}
