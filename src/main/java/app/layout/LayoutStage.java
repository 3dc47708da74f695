package app.layout;

/**
 * A step of a layout that runs around a core step.
 */
public abstract class LayoutStage {
	/**
	 * May be null: a stage without a core runs only its own step.
	 */
	private LayoutStage core;

	public LayoutStage getCoreLayouter() {
		return core;
	}

	public void setCoreLayouter(LayoutStage core) {
		this.core = core;
	}

	public abstract boolean canLayout(LayoutGraph g);

	public abstract void doLayout(LayoutGraph g);

	/** Whether the core step can lay out the graph; true without a core. */
	public boolean canLayoutCore(LayoutGraph g) {
		return core == null || core.canLayout(g);
	}

	/** Runs the core step, if there is one. */
	public void doLayoutCore(LayoutGraph g) {
		// Without a core this does nothing.
		if (core != null) {
			core.doLayout(g);
		}
	}
}
