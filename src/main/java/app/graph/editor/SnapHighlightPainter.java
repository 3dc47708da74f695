package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import app.graph.Node;
import app.geom.GeometryUtil;

/**
 * Highlights the nodes of the winning snap entry and the context node in the renderer's highlight
 * color.
 */
class SnapHighlightPainter implements Painter {
    private final WinningEntry val$winningEntry;
    private final boolean val$horizontalSnap;
    private final Node val$contextNode;
    private final NodeRenderer this$0;

    SnapHighlightPainter(final NodeRenderer nodeRenderer, final WinningEntry winningEntry, final boolean flag, final Node node2) {
        this.this$0 = nodeRenderer;
        this.val$winningEntry = winningEntry;
        this.val$horizontalSnap = flag;
        this.val$contextNode = node2;
    }

    public void paint(final Graphics2D graphics2d) {
        final boolean debugEnabled = Debug.enabled;
        final Cache cache = this.this$0.getView().getCache();
        graphics2d.setColor(this.this$0.getHighlightColor());
        for (final Node node2 : this.val$winningEntry.nodes) {
            NodeRenderer.paintNode(this.this$0, graphics2d, cache, node2, this.val$horizontalSnap);
            if (debugEnabled) {
                return;
            }
            if (debugEnabled) {
                break;
            }
        }
        NodeRenderer.paintNode(this.this$0, graphics2d, cache, this.val$contextNode, this.val$horizontalSnap);
    }

    /**
     * Covers the same nodes that paint draws, so a repaint of this area takes in the whole
     * highlight.
     */
    public Rectangle getBounds() {
        final boolean debugEnabled = Debug.enabled;
        final Cache cache = this.this$0.getView().getCache();
        // Starts empty so that the first union takes the other rectangle
        final Rectangle2D bounds2D = new Rectangle2D.Double(0.0, 0.0, -1.0, -1.0);
        for (final Node node2 : this.val$winningEntry.nodes) {
            GeometryUtil.union(bounds2D, NodeRenderer.nodeBounds(this.this$0, cache, node2, this.val$horizontalSnap), bounds2D);
            if (debugEnabled) {
                return bounds2D.getBounds();
            }
            if (debugEnabled) {
                break;
            }
        }
        GeometryUtil.union(bounds2D, NodeRenderer.nodeBounds(this.this$0, cache, this.val$contextNode, this.val$horizontalSnap), bounds2D);
        // getBounds rounds outward to the smallest integer rectangle that encloses the double
        // bounds.
        return bounds2D.getBounds();
    }
}
