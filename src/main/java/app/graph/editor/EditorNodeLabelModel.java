package app.graph.editor;

/**
 * The editor's node label model: its parameter is a position code, by default 0, the center.
 */
public class EditorNodeLabelModel implements app.core.NodeLabelModel {
	public Object getDefaultParameter() {
		// A boxed Integer, so callers compare the parameter with equals, not ==.
		return Integer.valueOf(0);
	}
}
