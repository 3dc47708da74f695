package app.layout.force;

/**
 * Builds networks; filters over its node data refer to it.
 */
class NetworkBuilder {
}
