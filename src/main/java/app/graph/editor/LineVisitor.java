package app.graph.editor;

import java.awt.geom.Line2D;

/**
 * Receives line segments.
 */
interface LineVisitor
{
	/**
	 * Accept a linesegment.
	 *
	 * @param l The line.
	 */
	void accept(Line2D l);
}
