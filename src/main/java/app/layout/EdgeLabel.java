package app.layout;

/**
 * A label of an edge in a layout graph.
 */
public class EdgeLabel {
	private final NodeSize size;

	public EdgeLabel(double width, double height) {
		// Width and height are kept as given, with no checks.
		size = new NodeSize(width, height);
	}

	public NodeSize size() {
		return size;
	}
}
