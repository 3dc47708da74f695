package app.layout.sameLayer;

/**
 * Where a same-layer edge runs: its slot at the target end (gap) and at the source end (span),
 * an extra lead coordinate (NaN if none), and its track in the channel above (0) and below (1)
 * the layer.
 */
class EdgeOffsets {
    double gap;
    double span;
    double lead = Double.NaN;
    /**
     * Filled per layer by computePositions from the track numbers of the span sets.
     */
    final double[] tracks = new double[2];
}
