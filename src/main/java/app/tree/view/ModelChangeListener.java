/*
 * Declares the single callback through which tree model changes are pushed to a listener.
 */
package app.tree.view;

import java.util.EventListener;

public interface ModelChangeListener extends EventListener {
	public abstract void modelChanged(TreeModelChange change);
}
