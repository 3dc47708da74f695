package app.layout;

/**
 * The box of a node: its size, and its upper left corner when it was taken.
 */
public class NodeSize {
	private final double width;
	private final double height;
	private final double x;
	private final double y;

	/**
	 * The corner is (0, 0) here, so x and y of such a size do not tell where a node is.
	 */
	public NodeSize(double width, double height) {
		this(width, height, 0, 0);
	}

	public NodeSize(double width, double height, double x, double y) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}

	public double width() {
		return width;
	}

	public double height() {
		return height;
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}
}
