package app.graph.editor;

/**
 * An editing mode; active on one view at a time.
 */
public class Mode {
	private boolean pushed;
	private View activeView;

	public void setPushed(boolean pushed) {
		this.pushed = pushed;
	}

	public boolean isPushed() {
		return pushed;
	}

	public void setActiveView(View view) {
		this.activeView = view;
	}

	public View getActiveView() {
		return activeView;
	}
}
