/*
 * Key listener that keeps a tracker's mouse state in step with its modifier key. When a key
 * event's modifier bits disagree with the tracker's toggled state, it replays the last recorded
 * mouse position as a synthetic drag or move, so the tracker evaluates that position again. On key
 * release it also calls releaseKey for the tracker's own key code. It removes itself from the
 * component once the tracker is no longer active.
 */
package app.graph.editor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

class KeyModifierListener implements KeyListener
{
	private final KeyMouseTracker owner;

	KeyModifierListener(KeyMouseTracker parent)
	{
		owner = parent;
	}

	private void syncMouseFromKey(KeyEvent e)
	{
		// This runs only while the tracker is enabled, the modifier state has flipped, and both a
		// press and a release are recorded.
		if (owner.isEnabled()
				&& ((e.getModifiers() & owner.modifierMask()) != 0
					!= KeyMouseTracker.isToggled(owner))
				&& owner.lastPress != null
				&& owner.lastRelease != null
				)
		{
			// A release newer than the press means the button is up; a drag is synthesized only if
			// no move came after that release, using the release's component, id and position one
			// millisecond later, with the key event's extended modifiers.
			if (owner.lastPress.getWhen() < owner.lastRelease.getWhen())
			{
				if (owner.lastMove == null
					|| owner.lastMove.getWhen() < owner.lastRelease.getWhen())
				{
					MouseEvent drag = new MouseEvent(
							owner.lastRelease.getComponent(),
							owner.lastRelease.getID(),
							owner.lastRelease.getWhen() + 1,
							e.getModifiersEx(), 
							owner.lastRelease.getX(),
							owner.lastRelease.getY(),
							0, false);
					owner.mouseDragged(drag);
					if (!Debug.active) return;
				}
				else return;
			}

			// A move is built from the recorded press, stamped one millisecond after it, when no
			// move has been seen since that press.
			if (owner.lastMove == null
				|| owner.lastMove.getWhen() < owner.lastPress.getWhen())
			{
				MouseEvent move = new MouseEvent(
						owner.lastPress.getComponent(),
						owner.lastPress.getID(),
						owner.lastPress.getWhen() + 1,
						e.getModifiersEx(), 
						owner.lastPress.getX(),
						owner.lastPress.getY(),
						0, false);		
				owner.mouseMoved(move);
			}
		}
	}

	public void keyTyped(KeyEvent e)
	{
		// noop
	}

	public void keyPressed(KeyEvent e)
	{
		syncMouseFromKey(e);
	}

	public void keyReleased(KeyEvent e)
	{
		syncMouseFromKey(e);
		// The non-zero check keeps an unset key code 0 from matching events whose code is also 0
		// (VK_UNDEFINED).
		if (!KeyMouseTracker.isDragging(owner) 
			&& KeyMouseTracker.isActive(owner)
			&& KeyMouseTracker.keyCode(owner) != 0
			&& e.getKeyCode() == KeyMouseTracker.keyCode(owner))
		{
			owner.releaseKey();
		}
		// Once the tracker is inactive, the listener detaches and clears the tracker's armed
		// reference, so later key events no longer reach it.
		if (!KeyMouseTracker.isActive(owner))
		{
			owner.component.removeKeyListener(this);
			KeyMouseTracker.setArmed(owner, null);
		}

	} 
}
