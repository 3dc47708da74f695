package app.graph.editor;

/**
 * The color policy of a node realizer configuration (old name a.e.Ec).
 */
public interface Ec {
}
