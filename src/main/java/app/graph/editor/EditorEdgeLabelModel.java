package app.graph.editor;

/**
 * The editor's edge label model: its parameter is the ratio of the way along the edge, by
 * default halfway.
 */
public class EditorEdgeLabelModel implements app.core.EdgeLabelModel {
	public Object getDefaultParameter() {
		// A new Double each call; 0.5 is the halfway ratio.
		return Double.valueOf(0.5);
	}
}
