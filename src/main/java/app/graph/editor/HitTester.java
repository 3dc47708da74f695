package app.graph.editor;

import java.awt.geom.Point2D;

/**
 * Tests a node against a rectangle given by corner rx, ry and size rw, rh.
 */
public interface HitTester {
    /**
     * Hit test of the given node against the rectangle rx, ry, rw, rh.
     *
     * @param location point that may receive the location of the hit
     */
    boolean hitTest(Debug node, double rx, double ry, double rw, double rh, Point2D location);
}
