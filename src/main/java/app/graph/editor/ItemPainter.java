/*
 * Painter that draws one settable item through the renderer it gets from its owner on each call;
 * with no item set, it paints nothing and reports empty bounds.
 */
package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.Rectangle;

final class ItemPainter implements Painter
{
	private Debug item;
	private final PainterOwner owner;

	ItemPainter(PainterOwner owner_)
	{
		owner = owner_;
	}

	public Rectangle getBounds()
	{
		if (item == null)
		{
			// Rectangle.isEmpty() is true for these negative sizes.
			return new Rectangle(0, 0, -1, -1);
		}
		return PainterOwner.renderer(owner).boundsOf(item);
	}

	public void paint(Graphics2D g)
	{
		if (item != null)
		{
			PainterOwner.renderer(owner).paintItem(g, item);
		}
	}

	void setItem(Debug item_)
	{
		item = item_;
	}
	
	
}
