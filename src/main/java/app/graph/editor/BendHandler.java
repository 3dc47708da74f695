package app.graph.editor;

/**
 * The bend handler of a routing context.
 */
public interface BendHandler {
}
