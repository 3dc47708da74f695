package app.layout;

/**
 * Data provider keys for the sides edge ends must use.
 */
public final class PortKeys {
	/**
	 * Holds constants only and is never instantiated.
	 */
	private PortKeys() {
	}

	/** Edge map to the PortSide of each edge's source end. */
	public static final Object SOURCE_SIDES = "app.layout.PortKeys.SOURCE_SIDES";

	/** Edge map to the PortSide of each edge's target end. */
	public static final Object TARGET_SIDES = "app.layout.PortKeys.TARGET_SIDES";
}
