package app.graph.editor;

import java.awt.font.FontRenderContext;

/**
 * Updates the size of label layouts and tests if points are inside
 * the box of an item or not.
 */
final class SizeUpdater implements SizeRule
{
	/* (non-Javadoc)
	 * @see SizeRule#updateSize(SizedItem, java.awt.font.FontRenderContext)
	 */
	public void updateSize(SizedItem item, FontRenderContext frc)
	{
		final boolean b = Debug.active;
		
		if (item instanceof LabelLayout)
		{
			LabelLayout ll = (LabelLayout)item;

			// The default rule runs first, and the base size it leaves is the minimum.
			SizeRules.defaultRule.updateSize(item, frc);

			ll.sizeInvalid = false;
			double w = ll.baseWidth;
			double h = ll.baseHeight;
			Debug content;
			// Size never drops below the base, and null content keeps it. With Debug.active false,
			// mode 1 widens to the content, 2 heightens, 3 does both, and 4 or any other mode
			// keeps the base.
			switch (ll.fitMode)
			{
				case 4 :
					if (!b) break;
				case 2 :
					content = ll.getContent();
					if (content == null) break;
					h = Math.max(h, content.getHeight());
					if (!b) break;
				case 3 :
					content = ll.getContent();
					if (content == null) break;
					w = Math.max(w, content.getWidth());
					h = Math.max(h, content.getHeight());
					if (!b) break;
				case 1 :
					content = ll.getContent();
					if (content != null)
					{
						w = Math.max(w, content.getWidth());
					}
					break;
				default :
			}
			
			// TODO horizontal only?
			ll.setSize(w, h);
		}
	}

	/* (non-Javadoc)
	 * @see SizeRule#contains(SizedItem, double, double)
	 */
	public boolean contains(SizedItem item, double x, double y)
	{
		return item.getBox().contains(x, y, true);
	}
}
