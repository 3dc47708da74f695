package app.graph.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A selection that tells its change listeners when it changes; it may be adjusting.
 */
public class SelectionModel {
	private final List listeners = new ArrayList();
	private boolean adjusting;

	public boolean isAdjusting() {
		return adjusting;
	}

	/**
	 * Every call notifies the listeners, even when the flag is unchanged. Listeners are copied
	 * first, so one may add or remove listeners while it is being notified.
	 */
	public void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
		ChangeEvent e = new ChangeEvent(this);
		ChangeListener[] all = (ChangeListener[]) listeners.toArray(new ChangeListener[0]);
		for (int i = 0; i < all.length; i++) {
			all[i].stateChanged(e);
		}
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}
}
