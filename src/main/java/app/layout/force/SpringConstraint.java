package app.layout.force;

/**
 * A spring along an edge between two layout nodes.
 */

public class SpringConstraint implements EdgeConstraint {
    private LayoutNode sourceNode;

    private LayoutNode targetNode;

    private a.J.Edge edge;

    private double stiffness;

    private VectorBuffer
            scratch;

    private final LayoutNetwork network;

    SpringConstraint(LayoutNetwork network, a.J.Edge edge) {
        this.network = network;
        // The default stiffness is 50.
        stiffness = 50d;

        scratch = new SimpleVectorBuffer();

        this.edge = edge;
        // Layout nodes are resolved once, when the constraint is built.
        sourceNode = network.getLayoutNode(edge.source());
        targetNode = network.getLayoutNode(edge.target());
    }

    /**
     * gets the spring stiffness
     */
    public double getStiffness() {
        return stiffness;
    }

    public double getRestLength() {
        // Stiffness also acts as the gap between the node radii. Radii 10 and 15 with stiffness 50
        // give 75.
        return sourceNode.getRadius() + targetNode.getRadius() + stiffness;
    }

    /**
     * sets the spring stiffness
     */
    public void setStiffness(double stiffness) {
        this.stiffness = stiffness;
    }

    /**
     * Getter for the underlying  'edge' modeled by this SpringConstraint
     */
    public a.J.Edge getEdge() {
        return edge;
    }

    /**
     * @return the source node
     */
    public a.J.Node getSourceNode() {
        return edge.source();
    }

    /**
     * @return the target node
     */
    public a.J.Node getTargetNode() {
        return edge.target();
    }

    /**
     * @return the source layout node
     */
    LayoutNode getSourceLayoutNode() {
        return sourceNode;
    }

    /**
     * @return the target layoutnode
     */
    LayoutNode getTargetLayoutNode() {
        return targetNode;
    }

    public NodeView getSourceView() {
        return sourceNode;
    }

    public NodeView getTargetView() {
        return targetNode;
    }

    public double getDistance() {
        // The difference is written into the instance's scratch buffer, which every call reuses.
        sourceNode.getLocation().subtract(targetNode.getLocation(), scratch);
        return Math.abs(scratch.length());
    }

}
