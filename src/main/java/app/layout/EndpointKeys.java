package app.layout;

/**
 * Data provider keys that mark edge ends (getBool per edge, or a Boolean value).
 */
public final class EndpointKeys {
	private EndpointKeys() {
	}

	/**
	 * Providers are matched to this string key by equals, so an equal string used elsewhere finds
	 * the same provider.
	 */
	public static final Object SOURCE_KEY = "app.layout.EndpointKeys.SOURCE_KEY";

	public static final Object TARGET_KEY = "app.layout.EndpointKeys.TARGET_KEY";
}
