package app.graph.editor;

/**
 * A label configuration part (old name a.e.FP).
 */
public interface FP {
}
