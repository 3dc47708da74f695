/*
 * Sizes node views and computes the insets their labels need, serving as label placement, node
 * placer and layout policy in one object. layoutNode is the entry point: it clears a LabeledNode's
 * dirty flag, then either grows an empty or unmanaged view to a minimum size or replaces its
 * bounds with the padded layout bounds from computeBounds. Outer, content and minimum sizes are
 * all built from the view's layout insets. A group node with children takes its content bounds
 * from the union of its children's views. The static labelModelSourceClass is shared by every
 * instance, and many branches also read the static GroupManager.flag, which changes where labelled
 * blocks and switch cases fall through.
 */
package app.tree.view;

import app.graph.editor.Cache;
import app.graph.editor.Debug;
import app.graph.editor.LabelLayout;
import app.graph.editor.LabelModelSource;
import app.graph.editor.ModelRegistry;
import app.graph.editor.NodeLayoutPolicy;
import app.graph.editor.NodePlacer;
import app.graph.editor.NodeRealizer;
import app.geom.GeometryUtil;
import app.graph.layout.NodeInsets;
import app.graph.layout.NodeSize;
import app.tree.model.ChildCursor;
import app.graph.Node;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Sizes a LabeledNode view from its layout bounds plus padding and keeps it at least at a minimum
 * size. It also reports the insets a visible label needs. With autoSize set, the measured label
 * size is a further lower bound. Any other view keeps its bounds and gets zero insets.
 */
public class NodeBounds
	implements LabelPlacement, NodePlacer, NodeLayoutPolicy {
	/**
	 * Read through getAutoSize by layoutNode, computeBounds, getMinimumSize and clearLabelBounds.
	 * When true, the measured label size becomes a lower bound and clearLabelBounds acts. The
	 * no-argument constructor leaves it false.
	 */
	private boolean autoSize;
	// Cached class used for the label model lookup.
	static Class labelModelSourceClass;

	public NodeBounds() {
		this(false);
	}

	public NodeBounds(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public boolean getAutoSize() {
		return autoSize;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	// True unless the view's node is a group node that has children.
	private boolean isUnmanaged(Debug view) {
		// getGroupManager gives null for a view without a node, and such a view counts as
		// unmanaged here, as does one whose node has no children.
		GroupManager groupManager = getGroupManager(view);
		return groupManager == null || !groupManager.getChildCursor(view.getNode()).hasNext();
	}

	/**
	 * Only dirty LabeledNode views are laid out. The dirty flag is cleared before any work, so
	 * repeated calls do nothing until the label is marked dirty again.
	 */
	public void layoutNode(Debug view) {
		// The comments below follow GroupManager.flag false, where each labelled break leaves its
		// block and each return ends the method.
		boolean flag = GroupManager.flag;
		if (view instanceof LabeledNode) {
			LabeledNode label = (LabeledNode) view;
			if (!label.isDirty())
				return;
			label.setDirty(false);
			// Empty or unmanaged labels are only grown to a minimum size, while group nodes with
			// children skip this and take computeBounds below.
			if (label.isEmpty() || isUnmanaged(label)) {
				// A size stored on the realizer wins. Without one, the minimum is the measured
				// label size under autoSize and 1x1 otherwise.
				NodeSize minSize = getStoredSize(view);
				sizing: {
					if (minSize == null) {
						if (getAutoSize()) {
							Dimension2D labelSize = getMinimumLabelSize(label);
							minSize = new NodeSize(labelSize.getWidth(), labelSize.getHeight());
							if (!flag)
								break sizing;
						}
						minSize = new NodeSize(1.0D, 1.0D);
					}
				}
				double width = label.getWidth();
				double height = label.getHeight();
				boolean resized = false;
				// For example, a 0.5x20 label with no stored size and autoSize off is widened to
				// 1x20. A label already at or above the minimum on both axes returns without
				// calling setBounds.
				if (width < minSize.getWidth()) {
					width = minSize.getWidth();
					resized = true;
				}
				if (height < minSize.getHeight()) {
					height = minSize.getHeight();
					resized = true;
				}
				if (!resized)
					return;
				// Only width and height change. x and y are kept, so the view grows to the right
				// and downward.
				label.setBounds(label.getX(), label.getY(), width, height);
				if (!flag)
					return;
			}
			// Reached for group nodes with children, whose bounds become the padded layout bounds.
			Rectangle2D bounds = computeBounds(view);
			view.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		}
	}

	/**
	 * Non-LabeledNode views keep their current bounds. For a LabeledNode the layout bounds grow by the
	 * padding on each side, e.g. layout (10,10,50,20) with padding 2 all round gives (8,8,54,24).
	 */
	protected Rectangle2D computeBounds(Debug view) {
		double x = view.getX();
		double y = view.getY();
		double width = view.getWidth();
		double height = view.getHeight();
		// Returned unchanged for views that are not LabeledNode.
		Rectangle2D.Double bounds = new Rectangle2D.Double(x, y, width, height);
		if (view instanceof LabeledNode) {
			LabeledNode label = (LabeledNode) view;
			NodeInsets padding = label.getPadding();
			Rectangle2D layoutBounds = getLayoutBounds(view);
			double left = layoutBounds.getX() - padding.left;
			double top = layoutBounds.getY() - padding.top;
			double newWidth;
			double newHeight;
			// With autoSize, each axis takes the larger of the padded layout size and the measured
			// label size, e.g. padded width 54 and label width 70 give 70. GroupManager.flag set
			// reverts to the plain padded size.
			if (getAutoSize()) {
				Dimension2D minSize = getMinimumLabelSize(label);
				newWidth = Math.max(layoutBounds.getWidth() + padding.left + padding.right, minSize.getWidth());
				newHeight = Math.max(layoutBounds.getHeight() + padding.top + padding.bottom, minSize.getHeight());
				if (GroupManager.flag) {
					newWidth = layoutBounds.getWidth() + padding.left + padding.right;
					newHeight = layoutBounds.getHeight() + padding.top + padding.bottom;
				}
			} else {
				newWidth = layoutBounds.getWidth() + padding.left + padding.right;
				newHeight = layoutBounds.getHeight() + padding.top + padding.bottom;
			}
			// The rectangle obtained from getLayoutBounds is reframed and returned rather than a
			// new one being built.
			layoutBounds.setFrame(left, top, newWidth, newHeight);
			return layoutBounds;
		}
		return bounds;
	}

	/**
	 * Measures the view's label layout and adds the extra room reported by its node-label model. A
	 * view without labels yields 0x0. Width adds the extra width, while height takes the larger of
	 * label and extra height, e.g. label 30x12 with extra 8x16 gives 38x16.
	 */
	protected Dimension2D getMinimumLabelSize(Debug view) {
		boolean flag = GroupManager.flag;
		Dimension size = new Dimension();
		if (view.getLabelCount() > 0) {
			LabelLayout layout = view.getLabelLayout();
			byte placement = layout.getPlacement();
			double labelWidth;
			double labelHeight;
			measure: {
				// Placements 4 and 0 are measured as they stand. Any other placement is remeasured
				// under placement 0.
				if (placement == 4) {
					labelWidth = layout.getWidth();
					labelHeight = layout.getHeight();
					if (!flag)
						break measure;
				}
				if (placement != 0) {
					// Measure with placement 0, then restore the previous state.
					boolean wrapText = layout.isWrapText();
					boolean autoFit = layout.isAutoFit();
					double oldWidth = layout.getWidth();
					double oldHeight = layout.getHeight();
					// recalculate must follow setPlacement so that the width and height read next
					// belong to placement 0. Placement, size, autoFit and wrapText are then put
					// back so the layout keeps its settings after measuring.
					layout.setPlacement((byte) 0);
					layout.recalculate();
					labelWidth = layout.getWidth();
					labelHeight = layout.getHeight();
					layout.setPlacement(placement);
					layout.setSize(oldWidth, oldHeight);
					layout.setAutoFit(autoFit);
					layout.setWrapText(wrapText);
					if (flag) {
						labelWidth = layout.getWidth();
						labelHeight = layout.getHeight();
					}
				} else {
					labelWidth = layout.getWidth();
					labelHeight = layout.getHeight();
				}
			}
			double extraWidth = 0.0D;
			double extraHeight = 0.0D;
			if (view instanceof LabeledNode) {
				String modelName = ((LabeledNode) view).getModelName();
				// The registry lookup uses the cached class, loading it on first use. Only a
				// NodeLabelModel source contributes extra width and height, and a null label
				// layout from it adds nothing.
				LabelModelSource source = (LabelModelSource) ModelRegistry.getInstance().lookup(modelName, labelModelSourceClass == null ? (labelModelSourceClass = loadClass("a.e.RealizerLabelModelSource")) : labelModelSourceClass);
				if (source instanceof NodeLabelModel) {
					LabelLayout nodeLabel = ((NodeLabelModel) source).getLabelLayout(view);
					if (nodeLabel != null) {
						extraWidth = nodeLabel.getExtraWidth();
						extraHeight = nodeLabel.getExtraHeight();
					}
				}
			}
			size.setSize(labelWidth + extraWidth, Math.max(labelHeight, extraHeight));
		}
		return size;
	}

	/**
	 * Expands the content bounds by the layout insets on each side, e.g. content (10,10,40,20)
	 * with insets top 2, left 3, bottom 4, right 5 gives (7,8,48,26). A null content rectangle is
	 * returned as null.
	 */
	public Rectangle2D getOuterBounds(Debug view) {
		Rectangle2D bounds = getContentBounds(view);
		NodeInsets insets = getLayoutInsets(view);
		if (bounds != null)
			bounds.setFrame(bounds.getX() - insets.left, bounds.getY() - insets.top, bounds.getWidth() + insets.left + insets.right, bounds.getHeight() + insets.top + insets.bottom);
		return bounds;
	}

	/**
	 * There are three cases. Non-LabeledNode views give their own bounds. Empty or unmanaged labels
	 * give an inset-sized rectangle at the view's origin. Group nodes with children give the
	 * rectangle built up from their children.
	 */
	public Rectangle2D getContentBounds(Debug view) {
		boolean flag = GroupManager.flag;
		if (view instanceof LabeledNode) {
			LabeledNode label = (LabeledNode) view;
			NodeInsets insets = getLayoutInsets(label);
			if (!label.isEmpty() && !isUnmanaged(label)) {
				// Start rectangle handed to GeometryUtil.union along with each child's rectangle,
				// then returned once all children are added.
				Rectangle2D.Double bounds = new Rectangle2D.Double(-1.0D, -1.0D, -1.0D, -1.0D);
				GroupManager groupManager = getGroupManager(view);
				if (groupManager != null) {
					Node node = label.getNode();
					// The node's group is cast to Cache so each child's view can be looked up
					// through getData.
					Cache graph = (Cache) node.getGroup();
					// Without a group node that has children, control falls through to the
					// inset-shrunk view bounds below.
					if (groupManager.isGroupNode(node) && groupManager.getChildCursor(node).size() > 0) {
						ChildCursor children = groupManager.getChildCursor(node);
						while (children.hasNext()) {
							unionNodeBounds(graph, children.current(), bounds);
							children.advance();
							if (flag)
								break;
						}
						return bounds;
					}
				}
				NodeInsets contentInsets = getLayoutInsets(label);
				// For example, a view at (0,0,100,50) with insets of 5 all round gives
				// (5,5,90,40).
				return new Rectangle2D.Double(view.getX() + contentInsets.left, view.getY() +
						contentInsets.top, view.getWidth() - contentInsets.left - contentInsets.right, view.getHeight() -
						contentInsets.top - contentInsets.bottom);
			}
			// An empty or unmanaged label has no content area, so the rectangle is only as large
			// as its insets.
			return new Rectangle2D.Double(view.getX(), view.getY(), insets.left + insets.right, insets.top + insets.bottom);
		}
		return new Rectangle2D.Double(view.getX(), view.getY(), view.getWidth(), view.getHeight());
	}

	/**
	 * Adds the child's bounds to the rectangle.
	 */
	protected void unionNodeBounds(Cache graph, Node node, Rectangle2D bounds) {
		// bounds is passed both as an input and as the destination argument of GeometryUtil.union.
		Debug child = graph.getData(node);
		GeometryUtil.union(bounds, new Rectangle2D.Double(child.getX(), child.getY(), child.getWidth(), child.getHeight()), bounds);
	}

	/**
	 * Adds the extra size of a visible label to the view's own insets, on the side picked by the
	 * position code. Views that are not LabeledNode get zero insets. For example, insets of 2 all
	 * round plus a visible label with position 102, placement 0 and extra height 10 give top 12,
	 * with the other sides at 2.
	 */
	public NodeInsets getLabelInsets(Debug view) {
		boolean flag = GroupManager.flag;
		if (view instanceof LabeledNode) {
			LabeledNode label = (LabeledNode) view;
			double top = 0.0D;
			double bottom = 0.0D;
			double left = 0.0D;
			double right = 0.0D;
			if (label.getLabelCount() > 0) {
				LabelLayout layout = label.getLabelLayout();
				// A hidden label adds no room.
				if (layout.isVisible()) {
					// Adds room for a visible label on the side given by its position.
					switch (layout.getPositionCode()) {
						// With GroupManager.flag false, each case sets one side and stops: 102,
						// 117 and 118 set top, 101, 119 and 120 set bottom, 115 sets left and 116
						// sets right. Placement 2 or 3 suppresses top and bottom, placement 1 or 3
						// suppresses left and right, and any other code adds nothing.
						case 102:
						case 117:
						case 118:
							if (layout.getPlacement() == 2 || layout.getPlacement() == 3)
								break;
							top = layout.getExtraHeight();
							if (!flag)
								break;
						case 101:
						case 119:
						case 120:
							if (layout.getPlacement() == 2 || layout.getPlacement() == 3)
								break;
							bottom = layout.getExtraHeight();
							if (!flag)
								break;
						case 115:
							if (layout.getPlacement() == 1 || layout.getPlacement() == 3)
								break;
							left = layout.getExtraWidth();
							if (!flag)
								break;
						case 116:
							if (layout.getPlacement() != 1 && layout.getPlacement() != 3)
								right = layout.getExtraWidth();
							break;
						default:
							break;
					}
				}
			}
			NodeInsets insets = label.getInsets();
			// NodeInsets takes top, left, bottom and right in that order.
			return new NodeInsets(insets.top + top, insets.left + left, insets.bottom + bottom, insets.right + right);
		}
		return new NodeInsets(0.0D, 0.0D, 0.0D, 0.0D);
	}

	/**
	 * Computes the same result as getLabelInsets, with the same position codes, placements and
	 * GroupManager.flag fall-through.
	 */
	public NodeInsets getNodeInsets(Debug view) {
		boolean flag = GroupManager.flag;
		if (view instanceof LabeledNode) {
			LabeledNode label = (LabeledNode) view;
			double top = 0.0D;
			double bottom = 0.0D;
			double left = 0.0D;
			double right = 0.0D;
			if (label.getLabelCount() > 0) {
				LabelLayout layout = label.getLabelLayout();
				if (layout.isVisible()) {
					switch (layout.getPositionCode()) {
						case 102:
						case 117:
						case 118:
							if (layout.getPlacement() == 2 || layout.getPlacement() == 3)
								break;
							top = layout.getExtraHeight();
							if (!flag)
								break;
						case 101:
						case 119:
						case 120:
							if (layout.getPlacement() == 2 || layout.getPlacement() == 3)
								break;
							bottom = layout.getExtraHeight();
							if (!flag)
								break;
						case 115:
							if (layout.getPlacement() == 1 || layout.getPlacement() == 3)
								break;
							left = layout.getExtraWidth();
							if (!flag)
								break;
						case 116:
							if (layout.getPlacement() != 1 && layout.getPlacement() != 3)
								right = layout.getExtraWidth();
							break;
						default:
							break;
					}
				}
			}
			NodeInsets insets = label.getInsets();
			return new NodeInsets(insets.top + top, insets.left + left, insets.bottom + bottom, insets.right + right);
		}
		return new NodeInsets(0.0D, 0.0D, 0.0D, 0.0D);
	}

	/**
	 * Null when the view has no node. Otherwise it returns whatever GroupManager.forGroup gives
	 * for the node's group, which callers check for null.
	 */
	protected GroupManager getGroupManager(Debug view) {
		Node node = view.getNode();
		if (node == null)
			return null;
		return GroupManager.forGroup(node.getGroup());
	}

	/**
	 * Acts only with autoSize set. For a LabeledNode it empties the layout bounds only when the
	 * layout is the view's own label layout or the registry's node-label layout; any other layout
	 * is ignored. For other views the bounds are always emptied.
	 */
	public void clearLabelBounds(Debug view, LabelLayout layout) {
		if (getAutoSize()) {
			if (view instanceof LabeledNode) {
				String modelName = ((LabeledNode) view).getModelName();
				LabelModelSource source = (LabelModelSource) ModelRegistry.getInstance().lookup(modelName, labelModelSourceClass == null ? (labelModelSourceClass = loadClass("a.e.RealizerLabelModelSource")) : labelModelSourceClass);
				LabelLayout nodeLabel = null;
				if (source instanceof NodeLabelModel) {
					nodeLabel = ((NodeLabelModel) source).getLabelLayout(view);
				}
				// The comparison is by identity, so an equal but distinct layout object does not
				// count.
				if (layout != view.getLabelLayout() && (nodeLabel == null || layout != nodeLabel))
					return;
				view.setLayoutBounds(new Rectangle2D.Double());
				if (!GroupManager.flag)
					return;
			}
			view.setLayoutBounds(new Rectangle2D.Double());
		}
	}

	/**
	 * The base minimum is the sum of the layout insets on each axis. With autoSize, each axis
	 * takes the larger of that and the measured label size, e.g. insets left 4, right 6 and label
	 * width 30 give width 30. Without autoSize, an empty LabeledNode is 1x1 and any other view
	 * gets just the inset sums.
	 */
	public NodeSize getMinimumSize(Debug view) {
		NodeInsets insets = getLayoutInsets(view);
		double width = insets.left + insets.right;
		double height = insets.top + insets.bottom;
		NodeSize size;
		if (getAutoSize()) {
			Dimension2D labelSize = getMinimumLabelSize(view);
			size = new NodeSize(Math.max(width, labelSize.getWidth()), Math.max(height, labelSize.getHeight()));
			if (!GroupManager.flag)
				return size;
		}
		if (view instanceof LabeledNode && ((LabeledNode) view).isEmpty())
			return new NodeSize(1.0D, 1.0D);
		return new NodeSize(width, height);
	}

	public NodeSize getMaximumSize(Debug view) {
		// Integer.MAX_VALUE is widened to double, so there is no practical upper bound.
		return new NodeSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * With no layout, an empty (0,0,-1,-1) rectangle is stored on the view and returned.
	 * computeBounds then reframes whichever rectangle comes back.
	 */
	private Rectangle2D getLayoutBounds(Debug view) {
		NodeLayout layout = view.getLayout();
		if (layout == null) {
			Rectangle2D.Double bounds = new Rectangle2D.Double(0.0D, 0.0D, -1.0D, -1.0D);
			view.setLayoutBounds(bounds);
			return bounds;
		}
		return layout.getBounds();
	}

	/**
	 * A view without a layout has zero insets.
	 */
	private NodeInsets getLayoutInsets(Debug view) {
		NodeLayout layout = view.getLayout();
		if (layout == null)
			return new NodeInsets(0.0D, 0.0D, 0.0D, 0.0D);
		return layout.getInsets();
	}

	/**
	 * Null when the view has no realizer, which layoutNode reads as having no stored minimum.
	 */
	private NodeSize getStoredSize(Debug view) {
		NodeRealizer realizer = view.getRealizer();
		if (realizer == null)
			return null;
		return realizer.getSize();
	}

	/**
	 * Rewrites a leading a.e. package prefix to app.graph.editor. before calling Class.forName. A
	 * missing class becomes a NoClassDefFoundError carrying the same message.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className.replaceFirst("^a\\.e\\.", "app.graph.editor."));
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
