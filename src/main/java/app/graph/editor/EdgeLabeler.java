package app.graph.editor;

import app.base.DataProvider;
import app.base.Edge;
import app.layout.LayoutStage;

/**
 * Keeps the edge ends of a layout at the ports of the editor's port groups. The graph gives each
 * layout edge's editor edge under {@link #labelKey}. When placing, the ends marked under
 * EndpointKeys.SOURCE_KEY/TARGET_KEY are put at their group's port; otherwise every group's edges
 * share one end point.
 */
public class EdgeLabeler {
	/** Key of the provider from layout edges to the editor's edges. */
	public static final Object labelKey = "app.graph.editor.EdgeLabeler.labelKey";

	private final boolean placing;

	public EdgeLabeler(boolean placing) {
		this.placing = placing;
	}

	public boolean isPlacing() {
		return placing;
	}

	/** The stage that runs the core layout and then fixes the edge ends. */
	public LayoutStage createStage(LayoutStage core) {
		// Returns the wrapping stage rather than core, so callers must run the returned stage to
		// get the edge ends fixed.
		LayoutStage stage = new LabelEdgeLayout(this, null);
		stage.setCoreLayouter(core);
		return stage;
	}

	/** The context of the registries that place ports. */
	static Object newLabelContext() {
		// Each call returns a new object, so two contexts are never equal and registries keyed by
		// one never see the other.
		return new Object();
	}

	/** Whether the provider marks the edge. */
	static boolean isMarked(DataProvider marks, Edge e) {
		// A null provider, a null value or any value other than Boolean.TRUE counts as unmarked.
		return marks != null && Boolean.TRUE.equals(marks.get(e));
	}
}
