package app.graph.editor;

import java.awt.event.MouseEvent;

/**
 * Handles the mouse events of a click.
 */
public interface ClickHandler {
	/**
	 * ClickReplayer checks this before each replayed event and stops once it is false.
	 */
	boolean isEnabled();

	void mousePressed(MouseEvent e);

	void mouseDragged(MouseEvent e);

	void mouseReleased(MouseEvent e);

	void mouseClicked(MouseEvent e);
}
