package app.graph.editor;

/**
 * The hit tester of a node realizer configuration (old name a.e.Er).
 */
public interface Er {
}
