package app.graph.editor;

import java.awt.Graphics2D;

/**
 * Paints edge and node views.
 */
interface Paintable {
	PaintInfo getPaintInfo();

	/**
	 * Which overload runs is chosen at compile time from the static type of the second argument.
	 */
	void paint(Graphics2D g, Event edge);

	void paint(Graphics2D g, Debug node);
}
