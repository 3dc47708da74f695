package app.layout.force;

/**
 * Looks up the node specific force calculators registered at a graph.
 */
class SpecificForceProvider extends AbstractForceProvider {

    /** Data provider key for the node specific force calculators. */
    static final Object KEY = "DP_KEY_NODE_SPECIFIC_FORCE_CALCULATORS";

    /**
     * Returns the data provider for the node specific force calculators.
     */
    protected a.J.DataProvider getCalculators(a.b.LayoutGraph graph) {
        // Calculators must be registered under this same string key.
        return graph.getDataProvider(KEY);
    }

}
