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
     * @param network the network
     */
    public void apply(LayoutContext context, LayoutNetwork network) {
        // The template's own defaults are passed first, the shared defaults second.
        network.getGraph().prependDefaults(LayoutModelTemplate.getDefaults(outer));
        network.getGraph().appendDefaults(LayoutModelTemplate.sharedDefaults);

    }
}
