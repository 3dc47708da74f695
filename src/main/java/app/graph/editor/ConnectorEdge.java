package app.graph.editor;

import java.awt.geom.Rectangle2D;

/**
 * Routes the edge being edited in the current view of a render context: it keeps the area of the
 * last route and repaints the view.
 */
public class ConnectorEdge {
	private RenderContext context;
	Rectangle2D routed;

	public ConnectorEdge() {
	}

	public ConnectorEdge(RenderContext context) {
		this.context = context;
	}

	/**
	 * Needs a context whose current view is a View, as route does too.
	 */
	protected Cache getCache() {
		return ((View) context.getCurrentView()).getCache();
	}

	protected void route(double x, double y, double w, double h) {
		// The area is stored before the repaint, so painting sees the new route.
		routed = new Rectangle2D.Double(x, y, w, h);
		((View) context.getCurrentView()).repaint();
	}

	protected void updateRoute(double x, double y, double w, double h) {
		route(x, y, w, h);
	}
}
