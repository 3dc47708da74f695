package app.layout;

/**
 * A set of node sides as bits: north 1, south 2, east 4, west 8; 0 is none.
 */
public final class Side {
	private final byte code;

	private Side(byte code) {
		this.code = code;
	}

	public static Side of(byte code) {
		return new Side(code);
	}

	public boolean isNone() {
		return code == 0;
	}

	/**
	 * Codes are bits, so one code can name several sides: 5 is north and east.
	 */
	public boolean isNorth() {
		return (code & 1) != 0;
	}

	public boolean isSouth() {
		return (code & 2) != 0;
	}

	public boolean isEast() {
		return (code & 4) != 0;
	}

	public boolean isWest() {
		return (code & 8) != 0;
	}

	public boolean equals(Object o) {
		return o instanceof Side && ((Side) o).code == code;
	}

	public int hashCode() {
		return code;
	}

	public String toString() {
		return "Side(" + code + ")";
	}
}
