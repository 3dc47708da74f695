package app.layout.sameLayer;

/**
 * The kind of a node that the router puts into a layer.
 */
enum LayerNodeKind {
    /** A node that keeps room above or below a same-layer edge. */
    SUPPORT
}
