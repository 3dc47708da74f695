package app.graph.editor;

/**
 * A label configuration part (old name a.e.hZ).
 */
public interface hZ {
}
