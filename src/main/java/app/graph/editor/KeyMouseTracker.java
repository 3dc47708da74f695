package app.graph.editor;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Tracks the mouse on a component and whether a modifier key (modifierMask) is held; a pressed
 * key may arm it until that key is released.
 */
public class KeyMouseTracker {
	final Component component;
	private final int modifierMask;
	MouseEvent lastPress;
	MouseEvent lastRelease;
	MouseEvent lastMove;
	private boolean enabled = true;
	private boolean toggled;
	private boolean dragging;
	private KeyEvent armed;

	public KeyMouseTracker(Component component, int modifierMask) {
		this.component = component;
		this.modifierMask = modifierMask;
	}

	public boolean isEnabled() {
		return enabled;
	}

	int modifierMask() {
		return modifierMask;
	}

	public void mousePressed(MouseEvent e) {
		lastPress = e;
		// Any bit of modifierMask counts. Every mouse event overwrites the flag, so it reflects
		// only the latest event.
		toggled = (e.getModifiers() & modifierMask) != 0;
	}

	public void mouseReleased(MouseEvent e) {
		lastRelease = e;
		// A release always ends a drag, whatever the modifiers.
		dragging = false;
		toggled = (e.getModifiers() & modifierMask) != 0;
	}

	/** Only a real drag sets dragging: KeyModifierListener replays the recorded release here. */
	public void mouseDragged(MouseEvent e) {
		lastMove = e;
		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			dragging = true;
		}
		toggled = (e.getModifiers() & modifierMask) != 0;
	}

	public void mouseMoved(MouseEvent e) {
		lastMove = e;
		toggled = (e.getModifiers() & modifierMask) != 0;
	}

	/** Arms the tracker with a pressed key and listens for its release. */
	public void keyPressed(KeyEvent e) {
		// While a key is armed, further presses are ignored, so each arming adds only one
		// KeyModifierListener.
		if (armed == null) {
			setArmed(this, e);
			component.addKeyListener(new KeyModifierListener(this));
		}
	}

	void releaseKey() {
		armed = null;
	}

	static boolean isToggled(KeyMouseTracker t) {
		return t.toggled;
	}

	static boolean isDragging(KeyMouseTracker t) {
		return t.dragging;
	}

	static boolean isActive(KeyMouseTracker t) {
		return t.armed != null;
	}

	static int keyCode(KeyMouseTracker t) {
		return t.armed == null ? 0 : t.armed.getKeyCode();
	}

	static void setArmed(KeyMouseTracker t, KeyEvent key) {
		t.armed = key;
	}
}
