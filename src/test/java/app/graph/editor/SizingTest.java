package app.graph.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SizingTest {
	@Test
	void labelLayoutFitsItsContentByFitModeAndNeverShrinksBelowItsBase() {
		LabelLayout layout = new LabelLayout(10, 5);
		layout.content = new Debug(null);
		layout.content.setBounds(0, 0, 40, 8);
		// Each row is fit mode, expected width and expected height, for 40x8 content against a
		// 10x5 base.
		int[][] expected = {{4, 10, 5}, {1, 40, 5}, {2, 10, 8}, {3, 40, 8}};
		for (int[] row : expected) {
			layout.fitMode = (byte) row[0];
			layout.recalculate();
			assertEquals(row[1], layout.getWidth(), "width, mode " + row[0]);
			assertEquals(row[2], layout.getHeight(), "height, mode " + row[0]);
		}
		// Smaller content never shrinks the layout below its 10x5 base.
		layout.content.setBounds(0, 0, 2, 2);
		layout.recalculate();
		assertEquals(10, layout.getWidth());
		assertEquals(5, layout.getHeight());
	}
}
