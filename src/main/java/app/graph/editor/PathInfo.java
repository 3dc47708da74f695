package app.graph.editor;

/**
 * Describes the route of an edge.
 */
public interface PathInfo {
}
