package app.layout.force;

/**
 * Default values for the graphs of networks: a template's own, and those all templates share.
 */
class LayoutModelTemplate {
  /** The defaults every template shares. */
  static a.J.DataProvider sharedDefaults = new a.Z.DataProviderAdapter() {
  };

  /**
   * This template's own defaults, which getDefaults returns instead of the shared ones.
   */
  private final a.J.DataProvider defaults;

  LayoutModelTemplate(a.J.DataProvider defaults) {
    this.defaults = defaults;
  }

  static a.J.DataProvider getDefaults(LayoutModelTemplate template) {
    return template.defaults;
  }
}
