package app.graph.editor;

import app.core.EdgeLabelModel;

/**
 * A label of an edge view: the model that places it and the model's parameter.
 */
public class EdgeLabel {
	private EdgeLabelModel labelModel;
	private Object labelModelParameter;

	public EdgeLabel(EdgeLabelModel model, Object parameter) {
		setLabelModel(model, parameter);
	}

	public EdgeLabelModel getLabelModel() {
		return labelModel;
	}

	public Object getLabelModelParameter() {
		return labelModelParameter;
	}

	/**
	 * Model and parameter are set together because the parameter is only meaningful to the model
	 * that reads it.
	 */
	public void setLabelModel(EdgeLabelModel model, Object parameter) {
		labelModel = model;
		labelModelParameter = parameter;
	}
}
