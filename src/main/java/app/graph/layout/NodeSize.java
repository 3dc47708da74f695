package app.graph.layout;

/**
 * A node's width and height.
 */
public class NodeSize {
	private final double width;
	private final double height;

	/**
	 * Nothing is checked, so negative or NaN sizes are kept as given.
	 */
	public NodeSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
