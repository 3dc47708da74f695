package app.graph.editor;

import java.awt.font.FontRenderContext;

/**
 * The size rules at hand.
 */
public final class SizeRules {
	/** Gives a label layout its base size. */
	public static final SizeRule defaultRule = new SizeRule() {
		public void updateSize(SizedItem item, FontRenderContext frc) {
			// Other items are left untouched.
			if (item instanceof LabelLayout) {
				LabelLayout layout = (LabelLayout) item;
				layout.setSize(layout.baseWidth, layout.baseHeight);
				// The size is marked valid only after it has been set to the base size.
				layout.sizeInvalid = false;
			}
		}

		public boolean contains(SizedItem item, double x, double y) {
			return item.getBox().contains(x, y, true);
		}
	};

	/**
	 * Holds constants only and is never instantiated.
	 */
	private SizeRules() {
	}
}
