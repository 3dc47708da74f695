/*
 * One-shot listener that waits for a selection model to stop adjusting, then detaches and notifies
 * its click sequence only if that model is still the sequence's current, settled selection.
 */
package app.graph.editor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SelectionChangeListener implements ChangeListener
{
	private final ClickSequence owner;

	SelectionChangeListener(ClickSequence owner_)
	{
		owner = owner_;
	}

	public void stateChanged(ChangeEvent e)
	{
		SelectionModel sm = (SelectionModel)e.getSource();
		if (!sm.isAdjusting())
		{
			// Because the listener removes itself first, each registration yields at most one
			// notification.
			sm.removeChangeListener(this);
			if (sm == ClickSequence.selectionOf(owner)
					&& !ClickSequence.selectionOf(owner).isAdjusting())
			{
				owner.onSelectionChanged();
			}
		}
	}
}
