package app.core;

/**
 * The side of its node an edge end must use (0 any, 1 north, 2 south, 4 east, 8 west), and
 * whether the port itself is fixed.
 */
public final class PortConstraint {
	private final byte side;
	private final boolean strong;

	private PortConstraint(byte side, boolean strong) {
		this.side = side;
		this.strong = strong;
	}

	/**
	 * Each call makes a new object, so compare constraints with equals, not ==.
	 */
	public static PortConstraint create(byte side, boolean strong) {
		return new PortConstraint(side, strong);
	}

	public byte getSide() {
		return side;
	}

	public boolean isStrong() {
		return strong;
	}

	public boolean equals(Object o) {
		return o instanceof PortConstraint && ((PortConstraint) o).side == side && ((PortConstraint) o).strong == strong;
	}

	public int hashCode() {
		// Distinct for every side and strength pair, as equals needs: side 4 strong gives 9, and 8
		// when not strong.
		return side * 2 + (strong ? 1 : 0);
	}

	public String toString() {
		return "PortConstraint(" + side + (strong ? ", strong)" : ")");
	}
}
