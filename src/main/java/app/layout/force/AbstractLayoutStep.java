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
    protected PositionStrategy settings;

    /**
     * NodeSwapper casts each entry to PositionFilter, so only filters belong here.
     */
    protected List items = new ArrayList();

    protected NodeUpdateListener listener;

    /**
     * @return the items
     */
    public List getItems() {
        // The view is read-only. Changes go through setItems.
        return Collections.unmodifiableList(items);
    }

    /**
     * @param items the items to set
     */
    public void setItems(List items) {
        // The entries are copied, so later changes to the passed list have no effect.
        this.items.clear();
        this.items.addAll(items);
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

    public PositionStrategy getSettings() {
        return settings;
    }

    public void setSettings(PositionStrategy setting) {
        this.settings = setting;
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
