package app.graph.editor;

/**
 * The hit tester of a node realizer configuration.
 */
public interface RealizerHitTester {
}
