package app.layout;

/**
 * The box of a node in a layout graph: upper left corner and size.
 */
public class NodeLayout {
	double x;
	double y;
	/**
	 * A new box is 30 by 30 at the origin until setLocation and setSize change it.
	 */
	double width = 30;
	double height = 30;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
