/*
 * Shows direction arrows for a single selected edge handle and records, when routing ends, which
 * side of the end node the handle lies on. route picks the lone selected handle once after each
 * updateRoute, builds its painter with updateArrow and registers it with TextLabel, and later
 * route calls rebuild it as the handle moves. computeSide maps the handle position to a side code,
 * updateArrow decides which sides get a green arrow and whether a red cross marks a side outside
 * the allowed list, and createArrowPath turns each side into a rotated path. updateRoute writes
 * the final sides into sourceMap and targetMap, removes the painter and re-arms routingPending.
 */
package app.graph.editor;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import app.graph.Edge;
import app.graph.EdgeSideMap;
import app.graph.Graph;
import app.graph.Node;
import app.geom.PointMath;
import app.layout.Side;

/**
 * Shows arrows at the end nodes of the edge of a single selected edge handle.
 * The arrows indicate the side at which the edge connects to each node; the
 * chosen sides are stored in the source and target maps.
 */
public class RoutedArrowEdge extends ConnectorEdge {
    /**
     * Distance beyond the node's side, compared with strict less-than, inside which computeSide
     * still returns a side: at 500 a handle 499 past the side gets one and a handle 500 past gets
     * code 0.
     */
    private float maxArrowDistance = 500;

    /**
     * Holds the side at which each edge connects to its source node.
     */
    protected EdgeSideMap sourceMap;

    /**
     * Holds the side at which each edge connects to its target node.
     */
    protected EdgeSideMap targetMap;

    /**
     * The arrow painter that is currently shown.
     */
    protected Painter activeArrow;

    /**
     * Starts true and is set true again by updateRoute; the next route call clears it and reads
     * the selection, while route calls in between only refresh the arrow for the handle already
     * chosen.
     */
    private boolean routingPending = true;

    /**
     * The lone selected handle that arrows are shown for; updateRoute clears it after writing its
     * sides into the maps.
     */
    private EdgeHandle activeHandle;

    /**
     * The four single-side codes that computeSide can return; code 0 is returned instead when the
     * handle is inside the node or too far away.
     */
    private static final Side[] SIDE_MASKS = new Side[] {Side.of((byte) 1),
                                                         Side.of((byte) 4),
                                                         Side.of((byte) 2),
                                                         Side.of((byte) 8)};

    private static final float SHORT_OFFSET = 5;
    private static final float MEDIUM_OFFSET = 10;
    private static final float LONG_OFFSET = 15;

    /**
     * Seven x,y pairs for an allowed side: a shaft from y 7.5 to 0 reaching five-thirds either
     * side of x 0, a head from x -5 to 5 and a tip at (0, -7.5).
     */
    private static final float[] SELECTED_ARROW_SHAPE = new float[] {-SHORT_OFFSET / 3,
                                                                     7.5f,
                                                                     -SHORT_OFFSET / 3,
                                                                     0,
                                                                     -5,
                                                                     0,
                                                                     0,
                                                                     -7.5f,
                                                                     5,
                                                                     0,
                                                                     SHORT_OFFSET / 3,
                                                                     0,
                                                                     SHORT_OFFSET / 3,
                                                                     7.5f};

    private static final float SMALL_STEP = 2.5f;
    private static final float MEDIUM_STEP = 5;
    private static final float LARGE_STEP = 7.5f;

    /**
     * Twelve x,y pairs tracing an X-shaped cross within plus or minus 7.5 on each axis, used to
     * mark a side that is not in the allowed list.
     */
    private static final float[] ARROW_SHAPE = new float[] {0,
                                                            SMALL_STEP,
                                                            MEDIUM_STEP,
                                                            LARGE_STEP,
                                                            LARGE_STEP,
                                                            MEDIUM_STEP,
                                                            SMALL_STEP,
                                                            0,
                                                            LARGE_STEP,
                                                            -MEDIUM_STEP,
                                                            MEDIUM_STEP,
                                                            -LARGE_STEP,
                                                            0,
                                                            -SMALL_STEP,
                                                            -MEDIUM_STEP,
                                                            -LARGE_STEP,
                                                            -LARGE_STEP,
                                                            -MEDIUM_STEP,
                                                            -SMALL_STEP,
                                                            0,
                                                            -LARGE_STEP,
                                                            MEDIUM_STEP,
                                                            -MEDIUM_STEP,
                                                            LARGE_STEP};

    /**
     * Indicates whether arrows at the target node point the opposite way to those at the source node.
     */
    private boolean symmetric = true;

    public RoutedArrowEdge(EdgeSideMap sourceMap, EdgeSideMap targetMap) {
        this.setSourceMap(sourceMap);
        this.setTargetMap(targetMap);
    }

    public RoutedArrowEdge(RenderContext context, EdgeSideMap sourceMap, EdgeSideMap targetMap) {
        super(context);
        this.setSourceMap(sourceMap);
        this.setTargetMap(targetMap);
    }

    /**
     * Runs the default routing, then stores the side of the selected handle's end in sourceMap and
     * targetMap and ends the arrow session. onRouteChanged fires after the try, so an exception
     * skips the notice while the finally block still re-arms routingPending.
     */
    @Override
    protected void updateRoute(double rx, double ry, double rw, double rh) {
        super.updateRoute(rx, ry, rw, rh);

        Edge edgeToNotify = null;

        try {
            if (activeHandle != null) {
                // Try to update the source side of the arrow
                if (sourceMap != null && isFirstOnNode(activeHandle) && hasRouteMap(activeHandle.getEdge(), true)) {
                    Side side = computeSide(activeHandle, true);

                    // computeSide yields code 0 rather than null for a handle inside the node or
                    // too far away, so code 0 is stored too when it differs from the map's entry.
                    // On a one-segment edge the handle is both first and last, so both maps can be
                    // written in one pass.
                    if (side != null && !side.equals(sourceMap.get(activeHandle.getEdge()))) {
                        sourceMap.put(activeHandle.getEdge(), side);

                        edgeToNotify = activeHandle.getEdge();
                    }
                }

                // Try to update the target side of the arrow
                if (targetMap != null && isLastOnNode(activeHandle) && hasRouteMap(activeHandle.getEdge(), false)) {
                    Side side = computeSide(activeHandle, false);

                    if (side != null && !side.equals(targetMap.get(activeHandle.getEdge()))) {
                        targetMap.put(activeHandle.getEdge(), side);

                        // Both ends belong to the same edge, so changes at both ends still lead to
                        // a single onRouteChanged call.
                        edgeToNotify = activeHandle.getEdge();
                    }
                }

                activeHandle = null;

                // Remove that arrow painter
                if (activeArrow != null) {
                    // The painter leaves TextLabel before the onArrowRemoved hook sees it, and
                    // clearing activeArrow stops route from removing it a second time.
                    TextLabel.remove(activeArrow);
                    onArrowRemoved(activeArrow);
                    activeArrow = null;
                }
            }
        } finally {
            // Re-armed even when an exception escapes, so the next route call reads the selection
            // again instead of reusing a stale handle.
            routingPending = true;
        }

        // Notify that a side of this edge has been changed
        if (edgeToNotify != null) {
            onRouteChanged(edgeToNotify);
        }
    }

    /**
     * Hook that receives the edge whose stored side changed; it does nothing here.
     */
    protected void onRouteChanged(Edge e) {
        ;
    }

    /**
     * Works in two modes: just after updateRoute it chooses the handle and builds its arrow, and
     * on later calls it rebuilds the arrow for that handle. Each path through the method calls
     * super.route exactly once, at its end.
     */
    protected void route(double rx, double ry, double rw, double rh) {
        final boolean debugEnabled = Debug.enabled;
        if (routingPending) {
            routingPending = false;

            /*
             * Takes the selected edge handle if it is the only one and
             * starts showing the side arrows for it.
             */
            final Cache cache = getCache();
            final Graph graph  = cache.getGraph();
            final SelectionQueue sel = cache.getSelectionQueue();

            // Only a lone selection counts: one entry is popped and discard is called, and if
            // anything is left in the queue the handle is dropped, so with two selected handles no
            // arrows are shown.
            if (!graph.isEmpty() && !sel.isEmpty()) {
                activeHandle = sel.pop();
                sel.discard();

                if (!sel.isEmpty()) {
                    activeHandle = null;
                    if (debugEnabled) {
                        activeHandle = null;
                    }
                }
            } else {
                activeHandle = null;
            }

            if (activeHandle != null) {
                // A null arrow, for a handle that is neither first nor last on its edge or whose
                // end has no map, clears the handle, so later calls skip arrow updates until the
                // next pending pass.
                activeArrow = buildArrow(activeHandle);
                if(activeArrow != null) {
                    TextLabel.add(activeArrow);
                    if (!debugEnabled) {
                        super.route(rx, ry, rw, rh);

                        return;
                    }
                }
                activeHandle = null;
                if (!debugEnabled) {
                    super.route(rx, ry, rw, rh);

                    return;
                }
            } else {
                super.route(rx, ry, rw, rh);

                return;
            }
        }

        if (activeHandle != null) {
            // The updateArrow in this class never reuses the painter passed in and returns a new
            // list or null, so while a handle is active the registered painter is swapped on every
            // call.
            Painter arrowPainter = updateArrow(activeArrow, activeHandle);

            if (arrowPainter != activeArrow) {
                if (activeArrow != null) {
                    TextLabel.remove(activeArrow);
                }

                activeArrow = arrowPainter;

                if (activeArrow != null) {
                    TextLabel.add(activeArrow);
                }
            }
        }

        // Default edge routing
        super.route(rx, ry, rw, rh);
    }

    /**
     * An identity test against the first entry of the edge's segment list, so the handle must be
     * the very object the cache holds.
     */
    protected boolean isFirstOnNode(EdgeHandle handle) {
        final Cache cache = getCache();
        SegmentList segments = cache.getSegments(handle.getEdge());

        return segments.get(0) == handle;
    }

    /**
     * Same identity test against the last segment; on an edge with one segment both this and
     * isFirstOnNode hold.
     */
    protected boolean isLastOnNode(EdgeHandle handle) {
        final Cache cache = getCache();
        SegmentList segments = cache.getSegments(handle.getEdge());

        return segments.get(segments.size() - 1) == handle;
    }

    /**
     * The same as an update with no previous painter.
     */
    protected Painter buildArrow(EdgeHandle edgeHandle) {
        return updateArrow(null, edgeHandle);
    }

    /**
     * Hook called with a painter that has already left TextLabel; it does nothing here.
     */
    protected void onArrowRemoved(Painter arrow) {
        ;
    }

    /**
     * Picks a side code for the handle relative to the end node, treating the bounds' x and y as
     * the node centre, since half the width or height is subtracted from them. Code 0 comes back
     * when the handle is within 20 of that centre, inside the bounds, or at least maxArrowDistance
     * past the side; otherwise the code is 4 or 8 for larger or smaller x and 2 or 1 for larger or
     * smaller y.
     */
    protected Side computeSide(EdgeHandle handle, boolean sourceSide) {
        final Cache cache = getCache();
        final Debug nodeBounds = cache.getNodeBounds(
            (sourceSide) ? handle.getEdge().getSource()
                                      : handle.getEdge().getTarget());

        // Finds the closest side of the node
        double w = Math.max(20, nodeBounds.getWidth());
        // The floor of 20 keeps the aspect ratio finite for tiny nodes: a 0 by 0 node gives aspect
        // 20 / 20 = 1.
        double h = Math.max(20, nodeBounds.getHeight());

        double aspect = w / h;
        boolean inside = PointMath.distance(nodeBounds.getX(), nodeBounds.getY(),
                                       handle.getX(), handle.getY()) < 20
                                       || nodeBounds.contains(handle.getX(), handle.getY());

        // Normalizes x by the aspect ratio of the node
        double dx = (handle.getX() - nodeBounds.getX()) / aspect;
        double dy = (handle.getY() - nodeBounds.getY());

        if (inside) {
            return Side.of((byte) 0);
        } else {
            // Dividing dx by the aspect makes wide nodes need a larger x offset to count as
            // horizontal. For a 100 by 50 node (aspect 2), a handle at +80 in x and +50 in y gives
            // dx 40 and dy 50, so code 2 with distance 50 - 25 = 25; at +120 in x, dx is 60 and
            // code 4 comes back with distance 120 - 50 = 70. Equal magnitudes fall to the y
            // branch.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > 0) {
                    // Show only if inside maximum distance
                    final double distance =
                        handle.getX() - nodeBounds.getX()
                            - nodeBounds.getWidth() * 0.5;

                    // The distance is measured from the side of the bounds rather than from the
                    // centre, using the raw width, not the floored one.
                    return Side.of((distance < maxArrowDistance)
                        ? (byte) 4
                        : (byte) 0);
                } else {
                    // Show only if inside maximum distance
                    final double distance =
                        nodeBounds.getX() - nodeBounds.getWidth() * 0.5
                            - handle.getX();

                    return Side.of((distance < maxArrowDistance)
                        ? (byte) 8
                        : (byte) 0);
                }
            } else {
                if (dy > 0) {
                    // Show only if inside maximum distance
                    final double distance =
                        handle.getY() - nodeBounds.getY()
                            - nodeBounds.getHeight() * 0.5;

                    return Side.of((distance < maxArrowDistance)
                        ? (byte) 2
                        : (byte) 0);
                } else {
                    // Show only if inside maximum distance
                    final double distance =
                        nodeBounds.getY() - nodeBounds.getHeight() * 0.5
                            - handle.getY();

                    return Side.of((distance < maxArrowDistance)
                        ? (byte) 1
                        : (byte) 0);
                }
            }
        }
    }

    /**
     * Builds the painter for the handle's qualifying ends and never reads the painter argument. An
     * end qualifies when the handle is first or last on the edge and that end has a map. Its
     * allowed sides then narrow to the computed side: a match keeps only that side as a green
     * arrow, and a miss replaces the list with that side marked disallowed, which createArrowPath
     * draws as a green arrow plus a red cross.
     */
    protected Painter updateArrow(Painter arrowPainter, EdgeHandle handle) {
        final boolean debugEnabled = Debug.enabled;
        Side[] allowedSourceSides = null;
        Side[] disallowedSourceSides = null;
        Side[] allowedTargetSides = null;
        Side[] disallowedTargetSides = null;

        // Sides to show at the source
        if (isFirstOnNode(handle) && hasRouteMap(handle.getEdge(), true)) {
            allowedSourceSides = getAllowedSides(handle.getEdge(), true);

            Side side = computeSide(handle, true);

            // A null or code-0 side leaves the full allowed list, so a handle inside the node or
            // beyond maxArrowDistance gets an arrow on every allowed side of that end.
            if (side != null && !side.isNone()) {
                boolean active = false;
                int i = 0;

                while (true) {
                    // A linear search that stops at the first allowed side equal to the computed
                    // one; active stays false when nothing matches or the list is empty.
                    if (i < allowedSourceSides.length) {
                        active = allowedSourceSides[i].equals(side);

                        if (!debugEnabled) {} else {
                            break;
                        }

                        if (!active) {
                            i++;
                            if (!debugEnabled) {
                                continue;
                            }
                        }
                    }
                    break;
                }

                if (active) {
                    // The side is one of the allowed sides
                    allowedSourceSides = new Side[] {side};
                } else {
                    // The side is not one of the allowed sides
                    disallowedSourceSides = new Side[] {side};
                    allowedSourceSides = null;
                }
            }
        }

        // Sides to show at the target
        if (isLastOnNode(handle) && hasRouteMap(handle.getEdge(), false)) {
            allowedTargetSides = getAllowedSides(handle.getEdge(), false);

            Side side = computeSide(handle, false);

            if (side != null && !side.isNone()) {
                boolean active = false;
                int i = 0;

                while (true) {
                    if (i < allowedTargetSides.length) {
                        active = allowedTargetSides[i].equals(side);

                        if (!debugEnabled) {} else {
                            break;
                        }

                        if (!active) {
                            i++;
                            if (!debugEnabled) {
                                continue;
                            }
                        }
                    }
                    break;
                }

                if (active) {
                    // The side is one of the allowed sides
                    allowedTargetSides = new Side[] {side};
                } else {
                    // The side is not one of the allowed sides
                    disallowedTargetSides = new Side[] {side};
                    allowedTargetSides = null;
                }
            }
        }

        // Nothing to show
        if (allowedSourceSides == null && allowedTargetSides == null && disallowedTargetSides == null
            && disallowedSourceSides == null)
            return null;

        // Painters for the source end are added first and anchored on the source node, then those
        // for the target end, anchored on the target node.
        PainterList arrowPainterList = new PainterList();
        final Edge edge = handle.getEdge();
        Node source = edge.getSource();
        // Node of the target side arrows; stays the source node if the source part ends early
        Node target = source;

        sourceArrows: {
            // Arrows for the allowed sides at the source
            if (allowedSourceSides != null) {
                int i = 0;
                do {
                    if (i >= allowedSourceSides.length)
                        break;
                    arrowPainterList.add(createArrowPath(allowedSourceSides[i], source,
                            edge, true, true));
                    i++;
                    if (debugEnabled) {
                        break sourceArrows;
                    }
                } while (!debugEnabled);
            }

            // Arrow for a side at the source that is not allowed
            if (disallowedSourceSides != null) {
                int i = 0;
                do {
                    if (i >= disallowedSourceSides.length)
                        break;
                    arrowPainterList.add(createArrowPath(disallowedSourceSides[i],
                            source, edge, true, false));
                    i++;
                    if (debugEnabled) {
                        break sourceArrows;
                    }
                } while (!debugEnabled);
            }

            // Get target for target arrows
            target = edge.getTarget();
        }

        // Arrows for the allowed sides at the target
        if (allowedTargetSides != null) {
            int i = 0;
            do {
                if (i >= allowedTargetSides.length)
                    break;
                arrowPainterList.add(createArrowPath(allowedTargetSides[i], target,
                        edge, false, true));
                i++;
                if (debugEnabled) {
                    return arrowPainterList;
                }
            } while (!debugEnabled);
        }

        // Arrow for a side at the target that is not allowed
        if (disallowedTargetSides != null) {
            int i = 0;
            do {
                if (i >= disallowedTargetSides.length)
                    break;
                if (debugEnabled) {
                    return arrowPainterList;
                }
                arrowPainterList.add(createArrowPath(disallowedTargetSides[i],
                        target, edge, false, false));
                i++;
            } while (!debugEnabled);
        }

        return arrowPainterList;
    }

    /**
     * Hook for limiting the sides per edge and end; here every edge and end gets all four
     * SIDE_MASKS entries. The shared static array itself is returned, so callers must not write
     * into it, and updateArrow only replaces its reference.
     */
    protected Side[] getAllowedSides(Edge e, boolean sourceArrow) {
        return SIDE_MASKS;
    }

    /**
     * Returns null for a null or code-0 side. Otherwise it places the shape at the node centre
     * pushed past the chosen side by half the node's size plus 12.5, rotates it with a 2 by 2
     * matrix and wraps it in a ColoredPathPainter.
     */
    protected Painter createArrowPath(Side side,
                                               Node node,
                                               Edge edge,
                                               boolean source,
                                               boolean allowed) {
        final boolean debugEnabled = Debug.enabled;
        if (side != null && !side.isNone()) {
            Debug nodeBounds = getCache().getNodeBounds(node);
            // Starts with room for 14 path entries and grows past that if needed.
            GeneralPath arrowPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 14);

            float m00;
            float m01;
            float m10;
            float m11;

            float x = (float) nodeBounds.getX();
            float y = (float) nodeBounds.getY();
            float offset = 12.5f;

            // The tip of the arrow shape lies at negative y in its own frame. For source arrows,
            // or any arrow when symmetric is false, the matrices turn that tip away from the node;
            // for target arrows with symmetric on, each side uses the negated matrix, turning the
            // tip towards the node. A north source arrow uses the identity, so with y moved 12.5
            // plus half the height towards smaller y, the tip at y - 7.5 lies further from the
            // node.
            orientation: {
                if (source || !symmetric) {
                    if (side.isNorth()) {
                        m00 = 1;
                        m01 = 0;
                        m10 = 0;
                        m11 = 1;

                        y -= (float) nodeBounds.getHeight() * 0.5f + offset;

                        if (!debugEnabled) {
                            break orientation;
                        }
                    }

                    if (side.isEast()) {
                        m00 = 0;
                        m01 = 1;
                        m10 = -1;
                        m11 = 0;

                        x += (float) nodeBounds.getWidth() * 0.5f + offset;

                        if (!debugEnabled) {
                            break orientation;
                        }
                    }

                    if (side.isSouth()) {
                        m00 = -1;
                        m01 = 0;
                        m10 = 0;
                        m11 = -1;

                        y += (float) nodeBounds.getHeight() * 0.5f + offset;

                        if (!debugEnabled) {
                            break orientation;
                        }
                    }

                    // Any side for which isNorth, isEast and isSouth are all false is drawn as
                    // west.
                    m00 = 0;
                    m01 = -1;
                    m10 = 1;
                    m11 = 0;

                    x -= (float) nodeBounds.getWidth() * 0.5f + offset;

                    if (!debugEnabled) {
                        break orientation;
                    }
                }

                if (side.isSouth()) {
                    m00 = 1;
                    m01 = 0;
                    m10 = 0;
                    m11 = 1;

                    y += (float) nodeBounds.getHeight() * 0.5f + offset;

                    if (!debugEnabled) {
                        break orientation;
                    }
                }

                if (side.isWest()) {
                    m00 = 0;
                    m01 = 1;
                    m10 = -1;
                    m11 = 0;

                    x -= (float) nodeBounds.getWidth() * 0.5f + offset;

                    if (!debugEnabled) {
                        break orientation;
                    }
                }

                if (side.isNorth()) {
                    m00 = -1;
                    m01 = 0;
                    m10 = 0;
                    m11 = -1;

                    y -= (float) nodeBounds.getHeight() * 0.5f + offset;

                    if (!debugEnabled) {
                        break orientation;
                    }
                }

                // Any side for which isSouth, isWest and isNorth are all false is drawn as east.
                m00 = 0;
                m01 = -1;
                m10 = 1;
                m11 = 0;

                x += (float) nodeBounds.getWidth() * 0.5f + offset;
            }

            // Allowed sides get the seven-point arrow and the others the twelve-point cross.
            float[] arrow = (allowed) ? SELECTED_ARROW_SHAPE : ARROW_SHAPE;

            // Moves to start point
            arrowPath.moveTo(x + arrow[0] * m00 + arrow[1] * m10,
                             y + arrow[0] * m01 + arrow[1] * m11);

            // Each pair (a, b) maps to (x + a*m00 + b*m10, y + a*m01 + b*m11); with the east
            // matrix (0, 1, -1, 0) the tip (0, -7.5) lands at (x + 7.5, y). Pairs from index 2 on
            // are joined by lines, and closePath links the last back to the first.
            int j = 2;
            while (true) {
                if (j < arrow.length) {
                    arrowPath.lineTo(x + arrow[j] * m00 + arrow[j + 1] * m10, y
                                     + arrow[j] * m01 + arrow[j + 1] * m11);
                    j += 2;
                    if(debugEnabled) {
                        break;
                    }
                    continue;
                }

                arrowPath.closePath();
                break;
            }

            // With allowed set, the result is one green path. Otherwise the result is a list: the
            // green arrow, then the red shape added after it.
            if (allowed) {
                return new ColoredPathPainter(arrowPath, Color.green,
                                                                 Color.black);
            } else {
                PainterList all = new PainterList();

                // The recursive call passes true for allowed, so it returns directly and
                // recursion is one level deep.
                all.add(createArrowPath(side, node, edge, source, true));
                all.add(new ColoredPathPainter(arrowPath,
                                                                      Color.red,
                                                                      Color.black));
                return all;
            }
        } else {
            return null;
        }
    }

    /**
     * Checks only whether the map for that end exists and never looks at the edge, so an override
     * can exclude single edges.
     */
    protected boolean hasRouteMap(Edge e, boolean sourceArrow) {
        return (sourceArrow) ? sourceMap != null : targetMap != null;
    }

    public EdgeSideMap getSourceMap() {
        return sourceMap;
    }

    public void setSourceMap(EdgeSideMap map) {
        this.sourceMap = map;
    }

    public EdgeSideMap getTargetMap() {
        return targetMap;
    }

    public void setTargetMap(EdgeSideMap map) {
        this.targetMap = map;
    }

    public float getMaxArrowDistance() {
        return maxArrowDistance;
    }

    /**
     * Read on each computeSide call, so a new value applies from the next arrow update or
     * updateRoute.
     */
    public void setMaxArrowDistance(float maxArrowDistance) {
        this.maxArrowDistance = maxArrowDistance;
    }

    public boolean getSymmetric() {
        return symmetric;
    }

    /**
     * Sets whether arrows at the target node point the opposite way to those at the source node.
     */
    public void setSymmetric(boolean symmetric) {
        // Read by createArrowPath, so only arrows built after the change are affected.
        this.symmetric = symmetric;
    }

}
