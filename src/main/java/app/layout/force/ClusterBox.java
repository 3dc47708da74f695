package app.layout.force;

/**
 * Collects the nodes of one grid cell and tracks their bounding box.
 */
class ClusterBox {

    private final a.J.NodeList nodes;

    private final GridCell cell;

    private final a.b.LayoutGraph graph;

    /**
     * Sentinels that the first added node replaces.
     */
    private double minX = Double.MAX_VALUE;

    private double maxX = -Double.MAX_VALUE;

    private double minY = Double.MAX_VALUE;

    private double maxY = -Double.MAX_VALUE;


    ClusterBox(GridCell cell, a.b.LayoutGraph graph) {
        this.cell = cell;
        this.nodes = new a.J.NodeList();
        this.graph = graph;
    }

    /**
     * @return the grid cell
     */
    public GridCell getCell() {
        return cell;
    }

    /**
     * @return the nodes
     */
    public a.J.NodeList getNodes() {
        return nodes;
    }

    /**
     * Bounds are read when a node is added. Later moves of the node are not tracked.
     */
    public void addNode(a.J.Node currentNode) {
        nodes.add(currentNode);
        a.F.Rectangle bounds = graph.getBounds(currentNode);
        minX = Math.min(minX, bounds.getX());
        maxX = Math.max(maxX, bounds.getX() + bounds.getWidth());
        minY = Math.min(minY, bounds.getY());
        maxY = Math.max(maxY, bounds.getY() + bounds.getHeight());
    }

    public int getColumnIndex() {
        return cell.getColumn().getIndex();
    }

    public int getRowIndex() {
        return cell.getRow().getIndex();
    }

    public double getWidth() {
        a.b.b.Column col = cell.getColumn();
        // The node span plus the column's leading and trailing insets. A span of 80 with 5 and 10
        // gives 95.
        return (maxX - minX) + col.getLeadingInset() + col.getTrailingInset();
    }

    public double getHeight() {
        a.b.b.Row row = cell.getRow();
        return (maxY - minY) + row.getLeadingInset() + row.getTrailingInset();
    }

    public double getCenterX() {
        a.b.b.Column col = cell.getColumn();
        // The box starts the leading inset before the first node. With minX 20, inset 5 and width
        // 95, the center is 20 - 5 + 47.5 = 62.5.
        return minX - col.getLeadingInset() + (getWidth() / 2);
    }

    public double getCenterY() {
        a.b.b.Row row = cell.getRow();
        return minY - row.getLeadingInset() + (getHeight() / 2);
    }
}
