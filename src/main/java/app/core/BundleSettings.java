package app.core;

/**
 * Whether edges are bundled.
 */
public class BundleSettings {
	/**
	 * Off by default: a new instance has enabled false.
	 */
	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
