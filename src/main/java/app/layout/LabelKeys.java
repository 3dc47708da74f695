package app.layout;

/**
 * Data provider keys for labels.
 */
public final class LabelKeys {
	private LabelKeys() {
	}

	/** Edge map to the EdgeLabel[] of each edge. */
	public static final Object EDGE_LABELS = "app.layout.LabelKeys.EDGE_LABELS";
}
