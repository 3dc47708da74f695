package app.core;

/**
 * A model that places labels; a label holds its model and a parameter of it.
 */
public interface EdgeLabelModel {
	/**
	 * The parameter of this model that a label takes by default.
	 */
	Object getDefaultParameter();
}
