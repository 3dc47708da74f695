package app.graph.editor;

/**
 * The bend handler of the default routing context.
 */
class DefaultBendHandler implements BendHandler {
}
