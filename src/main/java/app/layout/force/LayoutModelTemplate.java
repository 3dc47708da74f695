package app.layout.force;

/**
 * Default values for the graphs of networks: a template's own, and those all templates share.
 */
class LayoutModelTemplate {
  /** The defaults every template shares. */
  static a.J.d sharedDefaults = new a.Z.aV() {
  };

  private final a.J.d defaults;

  LayoutModelTemplate(a.J.d defaults) {
    this.defaults = defaults;
  }

  static a.J.d getDefaults(LayoutModelTemplate template) {
    return template.defaults;
  }
}
