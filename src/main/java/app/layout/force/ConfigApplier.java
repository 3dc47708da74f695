package app.layout.force;

/**
 * Applies the defaults of a LayoutModelTemplate to a network.
 */
class ConfigApplier implements NetworkInitializer {

    private final LayoutModelTemplate outer;

    ConfigApplier(LayoutModelTemplate outer) {
        this.outer = outer;
    }

    /**
     * Applies the template's defaults to the network's graph.
     *
     * @param context the layout context
     * @param layout the network
     */
    public void apply(LayoutContext context, LayoutNetwork layout) {
        // The template's own defaults are passed first, the shared defaults second.
        layout.getGraph().prependDefaults(LayoutModelTemplate.getDefaults(outer));
        layout.getGraph().appendDefaults(LayoutModelTemplate.sharedDefaults);

    }
}
