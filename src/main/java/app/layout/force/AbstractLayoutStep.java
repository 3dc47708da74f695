package app.layout.force;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for a step of a layout process that holds a list of filters,
 * a listener and a position strategy.
 */
abstract class AbstractLayoutStep implements LayoutStep {

    //configuration fields
    protected PositionStrategy positionStrategy;

    /**
     * NodeSwapper casts each entry to PositionFilter, so only filters belong here.
     */
    protected List filters = new ArrayList();

    protected NodeUpdateListener listener;

    /**
     * @return the filters
     */
    public List getFilters() {
        // The view is read-only. Changes go through setFilters.
        return Collections.unmodifiableList(filters);
    }

    /**
     * @param filters the filters to set
     */
    public void setFilters(List filters) {
        // The entries are copied, so later changes to the passed list have no effect.
        this.filters.clear();
        this.filters.addAll(filters);
    }

    /**
     * @return the listener
     */
    public NodeUpdateListener getListener() {
        return listener;
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(NodeUpdateListener listener) {
        this.listener = listener;
    }

    public PositionStrategy getPositionStrategy() {
        return positionStrategy;
    }

    public void setPositionStrategy(PositionStrategy positionStrategy) {
        this.positionStrategy = positionStrategy;
    }

    /**
     * Nothing to do...
     *
     * @see app.layout.force.LayoutStep#reset()
     */
    public void reset() {
        // nothing to do
    }

}
