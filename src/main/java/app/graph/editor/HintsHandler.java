package app.graph.editor;

import java.awt.Graphics2D;

/**
 * Sets the rendering hints a view paints with.
 */
public interface HintsHandler {
	/**
	 * Changes the hints of g in place; nothing is returned to undo them.
	 */
	void applyHints(View view, Graphics2D g);
}
