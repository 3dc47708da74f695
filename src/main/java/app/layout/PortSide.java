package app.layout;

/**
 * The side an edge end must use: 0 any, 1 north, 2 south, 4 east, 8 west; fixed if the port
 * itself may not move along the side.
 */
public final class PortSide {
	private final byte side;
	private final boolean fixed;

	private PortSide(byte side, boolean fixed) {
		this.side = side;
		this.fixed = fixed;
	}

	/**
	 * The port may then move along its side.
	 */
	public static PortSide of(byte side) {
		return of(side, false);
	}

	public static PortSide of(byte side, boolean fixed) {
		return new PortSide(side, fixed);
	}

	public byte side() {
		return side;
	}

	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Exact compares: only code 1 is top and only code 2 is bottom.
	 */
	public boolean isTop() {
		return side == 1;
	}

	public boolean isBottom() {
		return side == 2;
	}

	/** Whether the end may use any side. */
	public boolean isCentered() {
		return side == 0;
	}
}
