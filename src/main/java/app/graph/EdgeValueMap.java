package app.graph;

/**
 * An edge map that steps of a layout write values into.
 */
public class EdgeValueMap extends EdgeMap {
}
