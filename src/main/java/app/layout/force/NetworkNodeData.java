package app.layout.force;

/**
 * What a network builder keeps per node.
 */
class NetworkNodeData {
  /**
   * Fixed at construction, and read by NodeFlagFilter as the node's boolean value.
   */
  private final boolean flagged;

  NetworkNodeData(boolean flagged) {
    this.flagged = flagged;
  }

  boolean isFlagged() {
    return flagged;
  }
}
