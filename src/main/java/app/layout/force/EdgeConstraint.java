package app.layout.force;

/**
 * A constraint along an edge of a network.
 */
interface EdgeConstraint {
}
