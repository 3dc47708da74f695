package app.graph.editor;

/**
 * A label configuration part (old name a.e.EK).
 */
public interface EK {
}
