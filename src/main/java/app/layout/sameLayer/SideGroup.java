package app.layout.sameLayer;

/**
 * The edges at one part of one side of a node. Each edge takes a slot (nextSlot); offset gives the x of
 * a slot and innerOffset its y on the node's border. Top and bottom sides spread the slots over
 * the third of the side the group stands for; right and left sides put them one step apart
 * outside the node.
 */
class SideGroup {
    static final double STEP = 10.0;

    final app.graph.EdgeList edges = new app.graph.EdgeList();

    private final int side;
    private final int part;
    private app.layout.NodeSize box = new app.layout.NodeSize(0, 0);
    private int slots;

    /**
     * @param side 0 top, 1 right, 2 bottom, 3 left
     * @param part 0 left, 1 middle, 2 right
     */
    SideGroup(int side, int part) {
        this.side = side;
        this.part = part;
    }

    void setBox(app.layout.NodeSize box) {
        this.box = box;
        // Slot numbering restarts at 0 for each new box.
        slots = 0;
    }

    /** Takes the next slot. */
    double nextSlot() {
        return slots++;
    }

    private int count() {
        // Uses the larger of edges and slots taken, so extra slots still stay inside the group's
        // range.
        return Math.max(edges.size(), slots);
    }

    double offset(double base, double slot) {
        switch (side) {
            case 1:
                // Slot 0 lies one STEP outside the right border, and each later slot one STEP
                // further out.
                return base + box.x() + box.width() + STEP * (slot + 1);
            case 3:
                return base + box.x() - STEP * (slot + 1);
            default:
                double third = box.width() / 3;
                // The slots split the group's third evenly. With width 90, part 1 and two edges,
                // the third is 30, so slot 0 lies at x+40 and slot 1 at x+50.
                return base + box.x() + part * third + third * (slot + 1) / (count() + 1);
        }
    }

    double innerOffset(double base, double slot) {
        switch (side) {
            case 0:
                return base + box.y();
            case 2:
                return base + box.y() + box.height();
            default:
                return base + box.y() + box.height() * (slot + 1) / (count() + 1);
        }
    }
}
