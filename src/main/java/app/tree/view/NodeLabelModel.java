package app.tree.view;

import app.graph.editor.Debug;
import app.graph.editor.LabelLayout;

/**
 * A label model that places one label layout at a node view.
 */
public interface NodeLabelModel {
	/**
	 * Callers treat a null result as no node label and add no extra size.
	 */
	LabelLayout getLabelLayout(Debug view);
}
