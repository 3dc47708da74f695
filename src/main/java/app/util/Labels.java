package app.util;

/**
 * Makes labels for layout objects.
 */
public final class Labels {
	private Labels() {
	}

	/** A label of the name and the value, such as "Layer 2". */
	public static String make(String name, Object value) {
		// A null name or value shows as the text null, as in "Layer null".
		return name + " " + value;
	}
}
