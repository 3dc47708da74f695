package app.layout.sameLayer;

import java.util.Comparator;

/**
 * Orders the edges of one side group of a node by how far along the layer their other end lies:
 * the groups with keys 0, 3, 6, 9 (left parts) put the farthest first, the others the nearest.
 */
class SideComparator implements Comparator {
    private final SameLayerEdgeRouter router;
    private final app.graph.NodeMap layerIdx;
    private app.graph.Node vertex;
    private int key;

    SideComparator(SameLayerEdgeRouter router, app.graph.NodeMap layerIdx) {
        this.router = router;
        this.layerIdx = layerIdx;
    }

    /**
     * Must be called before sorting, because compare reads vertex and key.
     */
    void setKey(app.graph.Node vertex, int key) {
        this.vertex = vertex;
        this.key = key;
    }

    private int distance(Object edge) {
        app.graph.Edge e = (app.graph.Edge) edge;
        // Takes the end that is not vertex, so the edge's direction does not matter.
        app.graph.Node other = e.source() == vertex ? e.target() : e.source();
        return Math.abs(layerIdx.getInt(other) - layerIdx.getInt(vertex));
    }

    public int compare(Object a, Object b) {
        int c = Integer.compare(distance(a), distance(b));
        // Keys divisible by 3 reverse the order so the farthest edge comes first; equal distances
        // still compare as 0.
        return key % 3 == 0 ? -c : c;
    }
}
