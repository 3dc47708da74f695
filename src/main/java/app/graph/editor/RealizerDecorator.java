package app.graph.editor;

/**
 * The decorator of a node realizer configuration.
 */
public interface RealizerDecorator {
}
