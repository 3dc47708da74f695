package app.layout.sameLayer;

/**
 * The same-layer edges at a node, by side (0 top, 1 right, 2 bottom, 3 left) and by part of the
 * side, with counts of the edges crossing past it and the nodes that keep room for them.
 */
class EdgeSides {
    /**
     * Index 1 counts such edges whose target lies right of the source, index 0 the others.
     */
    final int[] sideCounts = new int[2];
    final int[] endCounts = new int[4];
    /**
     * Index 1 holds the node computeEdgeInfo inserts before this node; routeSegments removes it.
     */
    final app.graph.Node[] supports = new app.graph.Node[2];

    /**
     * Indexed [side][part], with part 0 left, 1 middle and 2 right.
     */
    private final SideGroup[][] groups = new SideGroup[4][3];

    EdgeSides(app.layout.NodeSize size) {
        for (int side = 0; side < 4; side++) {
            for (int part = 0; part < 3; part++) {
                groups[side][part] = new SideGroup(side, part);
            }
        }
        setBox(size);
    }

    SideGroup leftSide(int side) {
        return groups[side][0];
    }

    SideGroup midSide(int side) {
        return groups[side][1];
    }

    SideGroup rightSide(int side) {
        return groups[side][2];
    }

    /** Lays the slots of all groups out on the node's current box, all slots free again. */
    void setBox(app.layout.NodeSize size) {
        for (SideGroup[] side : groups) {
            for (SideGroup g : side) {
                g.setBox(size);
            }
        }
    }

    /** Takes the next slot of the middle group of the side. */
    double nextMidSlot(int side) {
        return midSide(side).nextSlot();
    }
}
