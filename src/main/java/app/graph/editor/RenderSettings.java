package app.graph.editor;

/**
 * Settings a bend renderer draws with.
 */
public interface RenderSettings {
}
