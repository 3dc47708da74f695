/*
 * Paints and bounds a snap highlight made of every node in the winning entry plus the context
 * node. Both paint and getBounds go through NodeRenderer with the same cache and horizontalSnap
 * flag, so the area painted and the area reported are derived from the same per-node calls.
 */
package app.graph.editor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import app.graph.Node;
import app.geom.GeometryUtil;

class SnapHighlightPainter implements Painter {
    private final WinningEntry winningEntry;
    private final boolean horizontalSnap;
    private final Node contextNode;
    private final NodeRenderer renderer;

    SnapHighlightPainter(final NodeRenderer nodeRenderer, final WinningEntry winningEntry, final boolean horizontalSnap, final Node contextNode) {
        this.renderer = nodeRenderer;
        this.winningEntry = winningEntry;
        this.horizontalSnap = horizontalSnap;
        this.contextNode = contextNode;
    }

    public void paint(final Graphics2D graphics2d) {
        final boolean debugEnabled = Debug.enabled;
        final Cache cache = this.renderer.getView().getCache();
        // The highlight colour is set once, before any node is drawn.
        graphics2d.setColor(this.renderer.getHighlightColor());
        for (final Node node : this.winningEntry.nodes) {
            NodeRenderer.paintNode(this.renderer, graphics2d, cache, node, this.horizontalSnap);
            if (debugEnabled) {
                return;
            }
            if (debugEnabled) {
                break;
            }
        }
        // The context node is drawn after the winning entry's nodes, and it is drawn even when
        // that list is empty.
        NodeRenderer.paintNode(this.renderer, graphics2d, cache, this.contextNode, this.horizontalSnap);
    }

    public Rectangle getBounds() {
        final boolean debugEnabled = Debug.enabled;
        final Cache cache = this.renderer.getView().getCache();
        // Starts empty so that the first union takes the other rectangle
        final Rectangle2D bounds2D = new Rectangle2D.Double(0.0, 0.0, -1.0, -1.0);
        for (final Node node : this.winningEntry.nodes) {
            // Each node's bounds are merged into the running rectangle in turn, and the context
            // node is merged last.
            GeometryUtil.union(bounds2D, NodeRenderer.nodeBounds(this.renderer, cache, node, this.horizontalSnap), bounds2D);
            if (debugEnabled) {
                return bounds2D.getBounds();
            }
            if (debugEnabled) {
                break;
            }
        }
        GeometryUtil.union(bounds2D, NodeRenderer.nodeBounds(this.renderer, cache, this.contextNode, this.horizontalSnap), bounds2D);
        // getBounds rounds outwards to the smallest integer Rectangle that encloses the union.
        return bounds2D.getBounds();
    }
}
