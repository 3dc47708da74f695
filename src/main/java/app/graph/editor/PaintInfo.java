package app.graph.editor;

/**
 * What a paintable needs to know to paint.
 */
public interface PaintInfo {
}
