package app.layout.force;

import java.util.HashMap;
import java.util.Map;

/**
 * A stage of a layout process that maps objects of its input to those of its output.
 */
class LayoutStage {
  /**
   * Raw map from input objects to output objects, reached through getMapping.
   */
  private final Map mapping = new HashMap();

  static Map getMapping(LayoutStage stage) {
    return stage.mapping;
  }
}
