package app.graph.editor;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Simulates a click on a (given) handler.
 */
public class ClickReplayer extends InputMode implements Attachable
{
	/**
	 * Weak references keep the view and listener collectable. Both start empty, so nothing is
	 * replayed before attach.
	 */
	WeakReference canvasRef = new WeakReference(null);
	WeakReference listenerRef = new WeakReference(null);

	protected boolean isClickOrDrag(CanvasEvent p)
	{
		// Accepts a click with a click count other than one, and any drag. && binds before ||.
		return p.getId() == MouseEvent.MOUSE_CLICKED
			&& p.getClickCount() != 1
			|| p.getId() == MouseEvent.MOUSE_DRAGGED;
	}

	public boolean accepts(CanvasEvent p)
	{
		return isClickOrDrag(p);
	}

	public void handleEvent(CanvasEvent p)
	{
		prepare();
		if (isClickOrDrag(p))
		{
			replayClick(p);
		}
	}

	public void attach(View view, InteractionListener listener, Debug node)
	{
		canvasRef = new WeakReference(view);
		listenerRef = new WeakReference(listener);
	}

	public boolean containsPoint(double x, double y)
	{
		return false;
	}

	public Cursor getCursor(CanvasEvent event)
	{
		return null;
	}

	/**
	 * Replays the recorded press, drag, release and click events of a
	 * click sequence on the first enabled click handler, while the
	 * listener is disabled.
	 */
	protected void replayClick(CanvasEvent pe)
	{
		final boolean b = Debug.active;

		View c = (View)canvasRef.get();
		InteractionListener l = (InteractionListener)listenerRef.get();
		if (c != null
				&& l != null
				)
		{
			Object co = pe.getData();

			if (co instanceof ClickSequence)
			{
				ClickSequence cp = (ClickSequence)co;
				// look for an enabled handler among the parents first,
				// then among the items of the view
				ClickHandler ch = null;
				Item parent = cp.startItem();

				while (parent != null)
				{
					if (parent.isEnabled()
							&& parent instanceof ClickHandler)
					{
						ch = (ClickHandler)parent;
						break;
					}
					parent = parent.getParent();
				}
				if (ch == null)
				{
					Iterator it = c.getItems();

					items:
					while (it.hasNext())
					{
						Item item = (Item)it.next();

						do
						{
							if (!item.isEnabled()
									|| !(item instanceof ClickHandler)) continue items;
							ch = (ClickHandler)item;
						}
						while (b);
						break;
					}
				}
				if (ch != null)
				{
					// The listener stays disabled and reset for the whole replay. The finally
					// block re-enables it on every exit, including the early returns.
					l.setEnabled(false);
					l.reset();
					try
					{
						if (ch.isEnabled()
								&& cp.getPress() != null)
						{
							// A press with a timestamp of 0 or less replays nothing. Each later
							// event runs only while the handler is enabled and its timestamp is
							// strictly after the last one. For example, with a press at 100 and a
							// drag at 90, the drag is skipped and the release must be after 100.
							long t = 0;

							if (cp.getPress().getWhen() > 0)
							{
								t = cp.getPress().getWhen();
							
								ch.mousePressed(cp.getPress());
								if (ch.isEnabled()
										&& cp.getDrag() != null
										&& cp.getDrag().getWhen() > t)
								{
									t = cp.getDrag().getWhen();
								
									ch.mouseDragged(cp.getDrag());
								}
								if (!ch.isEnabled()
										|| cp.getRelease() == null
										|| cp.getRelease().getWhen() <= t) return;
								t = cp.getRelease().getWhen();
							
								ch.mouseReleased(cp.getRelease());
								if (!ch.isEnabled()
										|| cp.getClick() == null
										|| cp.getClick().getWhen() <= t) return;
								ch.mouseClicked(cp.getClick());
							}
						}
					}
					finally
					{
						l.setEnabled(true);
					}
				}
			}
		}
	}
}
