package app.graph.editor;

/**
 * A port placement: a model and its ratios.
 */
public class PortSegment {
	private final PortModel model;
	/**
	 * Final ratios, read directly by PortModel.pointOf.
	 */
	final double ratioX;
	final double ratioY;

	public PortSegment(PortModel model, double ratioX, double ratioY) {
		this.model = model;
		this.ratioX = ratioX;
		this.ratioY = ratioY;
	}

	public PortModel getModel() {
		return model;
	}
}
