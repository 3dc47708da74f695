package app.core;

import app.geom.PointMath;
import app.graph.Edge;

import java.util.Collections;
import java.util.List;

/**
 * Bundles edges: each gets one bend, pulled from its straight middle toward a common center by
 * the strength (0 none, 1 all the way).
 */
public class EdgeBundling {
	private BundleSettings defaultSettings = new BundleSettings();
	private double strength = 1;

	public void setDefaultSettings(BundleSettings settings) {
		defaultSettings = settings;
	}

	public BundleSettings getDefaultSettings() {
		return defaultSettings;
	}

	public void setStrength(double strength) {
		this.strength = strength;
	}

	public double getStrength() {
		return strength;
	}

	/** Bundles the edges toward the center, if the default settings enable bundling. */
	public void bundle(LayoutGraph g, List<Edge> edges, PointMath center) {
		// When the default settings turn bundling off, the edges keep the bends the router gave
		// them.
		if (!defaultSettings.isEnabled()) {
			return;
		}
		for (Edge e : edges) {
			PointMath s = g.getCenter(e.source());
			PointMath t = g.getCenter(e.target());
			// Source (0,0), target (10,0), center (5,10) and strength 0.5 give middle (5,0) and
			// bend (5,5).
			double mx = (s.x + t.x) / 2, my = (s.y + t.y) / 2;
			// The single bend replaces any earlier bends of the edge.
			g.setPath(e, Collections.singletonList(
					new PointMath(mx + (center.x - mx) * strength, my + (center.y - my) * strength)));
		}
	}
}
