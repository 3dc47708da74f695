/*
 * Turns on shape anti-aliasing for a graphics context, then adds the desktop font rendering hints
 * from the AWT toolkit. Hints for the context's own screen device are preferred over the general
 * ones.
 */
package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

class DesktopHintsHandler implements HintsHandler {
	private static final String DESKTOP_HINTS_KEY = "awt.font.desktophints";

	private DesktopHintsHandler() {
	}

	public String toString() {
		return "anti-aliasing handler desktop";
	}

	public void applyHints(View view, Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Map hints = getDesktopHints(getDevice(g));
		// When neither desktop property is set, only the anti-aliasing hint applies.
		if (hints != null) {
			g.addRenderingHints(hints);
		}

	}

	/**
	 * Tries the base key with the device ID string appended first. If that property is absent or
	 * there is no device, it falls back to the base key.
	 */
	private static Map getDesktopHints(GraphicsDevice device) {
		Toolkit tk = Toolkit.getDefaultToolkit();
		if (device != null) {
			Map hints = getDesktopProperty(tk, "awt.font.desktophints."
					+ device.getIDstring());
			if (hints != null) {
				return hints;
			}
		}

		return getDesktopProperty(tk, DESKTOP_HINTS_KEY);
	}

	private static Map getDesktopProperty(Toolkit tk, String key) {
		return (Map) tk.getDesktopProperty(key);
	}

	private static GraphicsDevice getDevice(Graphics2D g) {
		GraphicsConfiguration gc = g.getDeviceConfiguration();
		return gc == null ? null : gc.getDevice();
	}
}
