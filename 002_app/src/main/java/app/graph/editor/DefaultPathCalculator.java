package app.graph.editor;

/**
 * The path calculator of the default routing context.
 */
class DefaultPathCalculator implements Mk {
}
