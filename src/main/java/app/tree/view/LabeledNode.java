package app.tree.view;

import app.graph.Node;
import app.graph.editor.Debug;
import app.graph.layout.NodeInsets;

/**
 * A node view that shows labels inside a padded, inset box and is laid out again when dirty.
 */
public class LabeledNode extends Debug {
	/**
	 * A view starts dirty, so the first layoutNode call lays it out.
	 */
	private boolean dirty = true;
	/**
	 * Padding and insets start at zero, so layout bounds are used as they are until these change.
	 */
	private NodeInsets padding = new NodeInsets(0, 0, 0, 0);
	private NodeInsets insets = new NodeInsets(0, 0, 0, 0);
	private String modelName;

	public LabeledNode(Node node) {
		super(node);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** True when the view has no label. */
	public boolean isEmpty() {
		return getLabelCount() == 0;
	}

	public NodeInsets getPadding() {
		return padding;
	}

	public NodeInsets getInsets() {
		return insets;
	}

	public String getModelName() {
		return modelName;
	}
}
