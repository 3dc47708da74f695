package app.graph.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current view and tells its listeners when it changes.
 */
public class RenderContext {
	private final List listeners = new ArrayList();
	private Viewable currentView;

	public RenderContext(Viewable view) {
		currentView = view;
	}

	public void addViewChangeListener(ViewChangeListener listener) {
		listeners.add(listener);
	}

	public void removeViewChangeListener(ViewChangeListener listener) {
		listeners.remove(listener);
	}

	public Viewable getCurrentView() {
		return currentView;
	}

	/**
	 * The view is stored before listeners run, so getCurrentView inside a listener returns the new
	 * view. Listeners are told even when the view is unchanged, and one added during the loop is
	 * also called.
	 */
	public void setCurrentView(Viewable view) {
		currentView = view;
		for (int i = 0; i < listeners.size(); i++) {
			((ViewChangeListener) listeners.get(i)).currentViewChanged(view);
		}
	}
}
