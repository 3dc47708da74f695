package app.layout.force;

/**
 * Prepares a network before a layout runs on it.
 */
interface NetworkInitializer {
  /**
   * Takes the network apart from the context it prepares.
   */
  void apply(LayoutContext context, LayoutNetwork network);
}
