package app.graph.editor;

import java.awt.font.FontRenderContext;

/**
 * Updates the size of an item and tests points against it.
 */
public interface SizeRule {
	void updateSize(SizedItem item, FontRenderContext frc);

	/**
	 * Both shown implementations answer from the item's box alone.
	 */
	boolean contains(SizedItem item, double x, double y);
}
