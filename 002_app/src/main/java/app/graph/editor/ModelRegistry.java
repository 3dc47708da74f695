package app.graph.editor;

/**
 * Puts port placements on a node box: the box is set by setBounds, and builders made here turn
 * placements into points on it.
 */
public class ModelRegistry {
	final Object context;
	double x;
	double y;
	double width;
	double height;

	public ModelRegistry(Object context) {
		this.context = context;
	}

	/** A builder of points on this registry's box. */
	public RouteBuilder createBuilder(int mode) {
		return new RouteBuilder(this, null);
	}

	public void setBounds(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
