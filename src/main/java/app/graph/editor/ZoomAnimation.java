/*
 * Animates a view from its current zoom and center to a target zoom and anchor point,
 * interpolating zoom geometrically in log2 space. prepare must run before applyProgress, since it
 * captures the start state and precomputes the curve that weights the center's movement. onFinish
 * passes completion to the optional listener.
 */
package app.graph.editor;

import a.anim.Animation;
import a.geom.Anchor;
import java.awt.geom.Point2D;

class ZoomAnimation implements Animation {
	/**
	 * Divides natural logarithms by this to turn them into base-2 logarithms.
	 */
	private static final double LOG_2 = Math.log(2.0F);
	private final double targetZoom;
	private final Anchor targetCenter;
	private final View view;
	private final long duration;
	private double startZoom;
	private Point2D startCenter;
	private final Listener listener;
	private double logTargetZoom;
	private double log2TargetZoom;
	private double logStartZoom;
	private double log2StartZoom;
	private double startValue;
	private double valueSpan;
	private boolean instant;

	public ZoomAnimation(View view, double zoom, Anchor centerAnchor,
			long duration, Listener listener) {
		this.targetZoom = zoom;
		this.targetCenter = centerAnchor;
		this.view = view;
		this.duration = duration;
		this.listener = listener;
		this.logTargetZoom = Math.log(this.targetZoom);
		this.log2TargetZoom = this.logTargetZoom / LOG_2;
	}

	public long getDuration() {
		return this.duration;
	}

	public void prepare() {
		this.startZoom = this.view.getZoom();
		this.startCenter = this.view.getCenter();
		this.logStartZoom = Math.log(this.startZoom);
		this.log2StartZoom = this.logStartZoom / LOG_2;
		this.startValue = this.scaleAt(0.0F);
		this.valueSpan = this.scaleAt(1.0F) - this.startValue;
		// When start and target zoom are within 1e-8, the log difference that scaleAt divides by
		// is near zero, so the center is moved linearly instead.
		this.instant = Math.abs(this.startZoom - this.targetZoom) < 1.0E-8;
	}

	public void applyProgress(double v) {
		double vAfter = 1.0F - v;
		// For example, going from zoom 1 to 4 at v = 0.5 sets 2^(0.5*0 + 0.5*2) = 2, the geometric
		// midpoint.
		this.view.setZoom(Math.pow(2.0F,
				vAfter * this.log2StartZoom + v * this.log2TargetZoom));
		if (this.instant) {
			this.view.setCenter(vAfter * this.startCenter.getX() + v
					* this.targetCenter.getX(), vAfter * this.startCenter.getY()
					+ v * this.targetCenter.getY());
		}

		if (!this.instant || Debug.DEBUG) {
			// Normalizes scaleAt so the center weight runs from 0 at v = 0 to 1 at v = 1,
			// following the zoom curve rather than v itself.
			double scale = (this.scaleAt(v) - this.startValue) / this.valueSpan;
			double scaleAfter = 1.0F - scale;
			this.view.setCenter(
					scaleAfter * this.startCenter.getX() + scale
							* this.targetCenter.getX(),
					scaleAfter * this.startCenter.getY() + scale
							* this.targetCenter.getY());
		}
	}

	public void onFinish() {
		if (this.listener != null) {
			this.listener.onFinish();
		}
	}

	/**
	 * Exponential in v and divided by the log-zoom difference. Only differences from the start
	 * value are used, so any constant factor cancels.
	 */
	private double scaleAt(double v) {
		return Math
			.pow(2.0F, (this.log2StartZoom - this.log2TargetZoom)
					* v
					- this.log2StartZoom)
			/ (this.logStartZoom - this.logTargetZoom);
	}
}
