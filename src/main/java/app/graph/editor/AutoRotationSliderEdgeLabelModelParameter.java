package app.graph.editor;

/**
 * A label position of the auto-rotating slider model: a ratio along an edge segment.
 */
public class AutoRotationSliderEdgeLabelModelParameter {
	private final double ratio;
	private final int segment;

	/**
	 * Stored unchecked. On reading, a missing segment becomes -1 and a missing ratio 0.5.
	 */
	public AutoRotationSliderEdgeLabelModelParameter(double ratio, int segment) {
		this.ratio = ratio;
		this.segment = segment;
	}

	public double getRatio() {
		return ratio;
	}

	public int getSegment() {
		return segment;
	}
}
