package app.tree.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.graph.Node;
import app.graph.editor.Cache;
import app.graph.editor.LabelLayout;
import java.awt.geom.Rectangle2D;
import org.junit.jupiter.api.Test;

class NodeBoundsTest {
	@Test
	void aDirtyLabelGrowsToItsMinimumSizeOnce() {
		Cache graph = new Cache();
		LabeledNode label = new LabeledNode(graph.createNode());
		// The width starts at 0, below the label's minimum of 30.
		label.setBounds(5, 5, 0, 20);
		label.addLabel(new LabelLayout(30, 10));
		NodeBounds bounds = new NodeBounds(true);

		// The first layout grows the width to the label's 30. The height of 20 already exceeds the
		// label's 10, so it is kept.
		bounds.layoutNode(label);
		assertEquals(30, label.getWidth());
		assertEquals(20, label.getHeight());
		// After the label has grown once, a second layout leaves a zero width as it is.
		label.setBounds(5, 5, 0, 0);
		bounds.layoutNode(label);
		assertEquals(0, label.getWidth());
	}

	@Test
	void contentBoundsOfAGroupNodeAreTheUnionOfItsChildren() {
		Cache graph = new Cache();
		Node group = graph.createNode();
		Node first = graph.createNode();
		Node second = graph.createNode();
		GroupManager groups = new GroupManager(graph);
		groups.setParent(first, group);
		groups.setParent(second, group);
		graph.getData(first).setBounds(0, 0, 10, 10);
		graph.getData(second).setBounds(20, 30, 10, 10);
		LabeledNode label = new LabeledNode(group);
		label.addLabel(new LabelLayout(5, 5));

		// The union of (0,0,10,10) and (20,30,10,10) is (0,0,30,40). The 5x5 label does not widen
		// it.
		assertEquals(new Rectangle2D.Double(0, 0, 30, 40), new NodeBounds().getContentBounds(label));
	}
}
