package app.layout.force;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Layout step that updates the nodes one after another and perturbs
 * their order after the updates.
 */
class NodeSwapper extends AbstractLayoutStep {

    /**
     * reset() sets -1 so the next run rebuilds the order.
     */
    private int graphId; //store the graphId

    private a.J.Node[] nodes;

    /**
     * Computed as node count / 3 + 1, so 10 nodes give a window of 4.
     */
    private int window; //store the window for swapping

    private VectorBuffer scratchState;

    //sensitivity for random swapping operations
    private double tolerance = 0.25d;

    //set true to enable random swapping operations
    private boolean randomSwap;

    NodeSwapper() {
        this(false);
    }

    NodeSwapper(boolean randomSwap) {
        this.scratchState = new SimpleVectorBuffer();
        this.randomSwap = randomSwap;
    }

    /**
     * Returns the sensitivity (or tolerance) for random swapping operations.
     *
     * @return the sensitivity
     * @see #setTolerance(double)
     */
    public double getTolerance() {
        return tolerance;
    }

    /**
     * Sets the sensitivity for random swapping operations.
     * It lowers the quality threshold above which a node is swapped.
     *
     * @param tolerance the sensitivity threshold
     * @see #getTolerance()
     */
    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * Returns whether or not random swapping is enabled.
     *
     * @return {@code true} if random swapping is enabled, {@code false} otherwise
     * @see #setRandomSwap(boolean)
     */
    public boolean isRandomSwap() {
        return randomSwap;
    }

    /**
     * Enables or disables random swapping.
     *
     * @param randomSwap {@code true} to enable random swapping, {@code false} to disable
     * @see #isRandomSwap()
     */
    public void setRandomSwap(boolean randomSwap) {
        this.randomSwap = randomSwap;
    }


    /**
     * @see app.layout.force.LayoutStep#reset()
     */
    public void reset() {
        nodes = null;
        graphId = -1;
    }

    public void runStep(LayoutContext context) {
        LayoutNetwork network = context.getNetwork();
        // The permuted order is kept between runs of the same network and rebuilt only when the
        // network id changes.
        if((nodes == null) || (graphId != network.getId())) {
            nodes = prepareOrder(network);
        }
        // This run visits the order as it stands now; perturb reorders nodes for the next run.
        a.J.Node[] order = nodes.clone();

        if(context.getOptions().isParallel()) {
            ArrayList toApply = new ArrayList(nodes.length);

            for(int k = 0; k < nodes.length;) {
                toApply.clear();

                // The last window is cut off at the end of the array.
                int high = Math.min(k + window - 1, nodes.length - 1);
                for(int i = k; i <= high; i++) {
                    LayoutNode n = network.getLayoutNode(order[i]);

                    // nodes with a value of exactly 1.0 are placed directly
                    if(n.getInertia() == 1.0d) {
                        n.resetForces();
                        n.setLocation(positionStrategy.computeLocation(n, context));
                    }
                    else {
                        toApply.add(new PendingNodeUpdate(this, n, context));
                    }
                }

                int numNodes = toApply.size();
                // Fewer than 10 pending updates run on the serial executor.
                if(numNodes < 10) {
                    context.getSerialExecutor().execute(toApply);
                } else {
                    context.getParallelExecutor().execute(toApply);
                }

                // Results are applied one after another in collection order. The window is
                // perturbed only afterwards.
                for(Iterator nit = toApply.iterator(); nit.hasNext();) {
                    PendingNodeUpdate pn = (PendingNodeUpdate) nit.next();
                    applyNodeUpdate(pn.getNode(), context);
                }
                perturb(k, high, context);
                k = k + window;
            }
        }
        else {
            // All filters run before any update is applied. Each update is followed by its own
            // one-entry perturbation.
            for(int i = 0; i < nodes.length; i++) {
                LayoutNode n = network.getLayoutNode(nodes[i]);

                // nodes with a value of exactly 1.0 are placed directly
                if(n.getInertia() == 1.0d) {
                    n.resetForces();
                    n.setLocation(positionStrategy.computeLocation(n, context));
                }
                else {
                    applyFilters(n, context);
                }
            }

            for(int i = 0; i < nodes.length; i++) {
                LayoutNode n = network.getLayoutNode(order[i]);
                if(n.getInertia() != 1.0d) {
                    applyNodeUpdate(n, context);

                    perturb(i, i, context);
                }
            }
        }
    }

    /**
     * Perturb the node ordering for the current (sub)window.
     * A region from the nodes array is considered at a time,
     * specified by its first and last index.
     */
    private void perturb(int start, int high, LayoutContext context) {
        QualityMeasure measure = context.getQualityMeasure();
        double q0 = measure.getQuality();

        if(randomSwap) {
            int items = (high - start) + 1;
            for(int i = start; i <= high; ++i) {

                double qi = measure.getNodeQuality(nodes[i]).getValue();
                // With tolerance 0.25, a node whose quality exceeds 1.75 times the overall quality
                // is swapped with the entry one window-length ahead, wrapping. At index 2 with
                // window 4 and 10 nodes, that is index 6.
                if(qi > q0 * (2d - tolerance)) {
                    swap(i, (i + items) % nodes.length);
                }
            }
            // Extra random swaps pick indices from the range past this window, reduced modulo the
            // array length.
            if(nodes.length > 2) {
                for(int i = start; i <= high; i++) {
                    if(context.getRandom().nextInt(0, 2) == 1) {
                        int ri = context.getRandom().nextInt(high + 1,
                                high + window);
                        int rj = context.getRandom().nextInt(high + 1,
                                high + window);
                        swap(ri % nodes.length, rj % nodes.length);
                    }
                }
            }
        }
        else {
            for(int i = start; i <= high; i++) {
                // Entry i is swapped with a random entry at index 0 to i, as in one step of a
                // shuffle.
                swap(i, context.getRandom().nextInt(i + 1));
            }
        }
    }

    /**
     * Resets the node and applies the configured filters to it one after another,
     * calling {@link #onNodeVisited(LayoutNode)} and {@link #onFilterApplied(PositionFilter)}
     * around each filter.
     *
     * @param currNode the node
     * @param context the layout context
     */
    protected void applyFilters(LayoutNode currNode,
                                LayoutContext context) {
        currNode.resetForces();
        // Filters run in list order, and each sees the location set by the one before.
        // onNodeVisited fires before every filter, not once per node.
        VectorBuffer tmp = new SimpleVectorBuffer();
        for(int i = 0; i < filters.size(); i++) {
            PositionFilter filter = (PositionFilter) filters
                    .get(i);
            tmp.clear();
            onNodeVisited(currNode);
            currNode.setLocation(filter.apply(currNode, context, tmp));
            onFilterApplied(filter);
        }
    }

    protected void onNodeVisited(LayoutNode currNode) {
        // may be overridden
    }

    protected void onFilterApplied(PositionFilter filter) {
        // may be overridden
    }


    /**
     * Moves a single node to its computed location
     * and notifies the listener.
     *
     * @param node the node
     * @param context the layout context
     */
    private void applyNodeUpdate(LayoutNode node, LayoutContext context) {
        node.setLocation(positionStrategy.computeLocation(node, context));

        // The listener gets the same buffer on every call, cleared first.
        scratchState.clear();
        {
            listener.nodeUpdated(node, context, scratchState);
        }
    }

    /**
     * Stores the network id and the window size and returns the nodes to visit.
     *
     * @param network the network
     * @return the nodes of the network's graph
     */
    private a.J.Node[] prepareOrder(LayoutNetwork network) {
        graphId = network.getId();
        window = (network.getGraph().nodeCount() / 3) + 1;
        return network.getGraph().nodeArray();
    }

    /**
     * Swaps the i-th and j-th entries in the nodes array.
     *
     * @param i0 the swap position
     * @param j0 the swap position
     * @see #nodes
     */
    private void swap(final int i0, final int j0) {
        // Equal indices leave the array unchanged.
        if(i0 != j0) {
            a.J.Node tmp = nodes[j0];
            nodes[j0] = nodes[i0];
            nodes[i0] = tmp;
        }
    }
}
