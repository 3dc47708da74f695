package app.graph.editor;

/**
 * A routing component kept in a RoutingContext under this interface.
 */
public interface a1 {
}
