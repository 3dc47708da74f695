package app.graph.editor;

/**
 * An edge label model that slides labels along the edge and turns them with it.
 */
public class AutoRotationSliderEdgeLabelModel {
	/**
	 * These defaults must match the fallbacks in
	 * AutoRotationSliderLabelModelSerializer.deserialize, so a missing attribute reads back
	 * unchanged.
	 */
	private double anchorRatioX = 0.5;
	private double anchorRatioY = 0.5;
	private double angle;
	private double density = 1;
	private double distance;

	public double getAnchorRatioX() {
		return anchorRatioX;
	}

	/**
	 * No range check: any double, including NaN, is stored as given.
	 */
	public void setAnchorRatioX(double anchorRatioX) {
		this.anchorRatioX = anchorRatioX;
	}

	public double getAnchorRatioY() {
		return anchorRatioY;
	}

	public void setAnchorRatioY(double anchorRatioY) {
		this.anchorRatioY = anchorRatioY;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getDensity() {
		return density;
	}

	public void setDensity(double density) {
		this.density = density;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
