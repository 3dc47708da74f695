package app.core;

/**
 * Data provider keys of the port constraints of edge ends.
 */
public final class PortKeys {
	private PortKeys() {
	}

	/**
	 * Separate keys for the two ends, so one edge can constrain each end differently.
	 */
	public static final Object SOURCE_PORT_KEY = "app.core.PortKeys.SOURCE_PORT_KEY";

	public static final Object TARGET_PORT_KEY = "app.core.PortKeys.TARGET_PORT_KEY";
}
