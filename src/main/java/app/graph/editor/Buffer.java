package app.graph.editor;

/**
 * Scratch space kept per thread.
 */
public class Buffer {
}
