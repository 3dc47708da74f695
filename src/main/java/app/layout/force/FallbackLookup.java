package app.layout.force;

/**
 * A lookup that returns the stored value for a key, or the key itself if none is stored.
 */
class FallbackLookup extends a.Z.DataProviderAdapter {

    private final LayoutStage outer;

    FallbackLookup(LayoutStage outer) {
        this.outer = outer;
    }

    /**
     * @see a.Z.DataProviderAdapter#get(java.lang.Object)
     */
    public Object get(Object input) {
        final Object obj = LayoutStage.getMapping(outer).get(input);
        // A stored null also falls back to the key, so no key can map to null.
        return obj == null ? input : obj;
    }

}
