package app.graph.editor;

/**
 * The path calculator of a routing context.
 */
public interface Mk {
}
