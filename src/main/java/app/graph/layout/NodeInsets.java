package app.graph.layout;

/**
 * Space kept free inside a node's border, per side.
 */
public class NodeInsets {
	public final double top;
	public final double left;
	public final double bottom;
	public final double right;

	/**
	 * The arguments go top, left, bottom, right, which differs from the clockwise order.
	 */
	public NodeInsets(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}
}
