package app.graph.editor;

/**
 * An editing mode; active on one view at a time.
 */
public class Mode {
	boolean pushed;
	View activeView;

	public void setPushed(boolean pushed) {
		this.pushed = pushed;
	}

	public void setActiveView(View view) {
		// ModeController.activateMode sets this before it adds the mode to the view.
		this.activeView = view;
	}
}
