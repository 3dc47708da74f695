package app.layout.sameLayer;

/**
 * A layer as the router places it: its nodes, its top and bottom, and the room taken by
 * the channels above (leftWidth) and below (rightWidth) it.
 */
class LayerInfo {
    final app.graph.NodeGroup nodes;
    double top;
    double bottom;
    /**
     * computePositions sets both to edgeSpacing times the track count; routeSegments starts the
     * upper channel leftWidth before top.
     */
    double leftWidth;
    double rightWidth;

    LayerInfo(app.graph.NodeGroup nodes, double top, double bottom) {
        this.nodes = nodes;
        this.top = top;
        this.bottom = bottom;
    }
}
