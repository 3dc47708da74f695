package app.graph.editor;

/**
 * Access tag of the package constructors of former inner classes.
 */
final class AccessTag {
}
