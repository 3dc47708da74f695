/*
 * Routes edges whose two ends lie in the same layer of a layered drawing. The edges are first
 * taken out of the graph, and each one gets a temporary node in the next layer and another in the
 * previous layer, with outer layers added when needed; cleanupLayers later removes those nodes and
 * any end layer left empty. computeEdgeInfo then picks a side at each end of every edge and files
 * the edge into one EdgeSides record per end node, inserting a wide flagged node before any node
 * whose edges pass between it and its neighbour. computePositions turns those records into tracks
 * in channels on both sides of each layer, and routeSegments writes the bend points. The steps
 * share the edge list, the side records and the offset map, so they must run in that order;
 * clearState releases the helper data.
 */
package app.layout.sameLayer;

import app.graph.NodeList;
import app.layout.EdgeLabel;
import app.layout.LabelKeys;
import app.layout.LayoutGraph;
import app.layout.NodeSize;
import app.layout.PortSide;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handling of same-layer edges (source and target on the same layer).
 *
 * <ul>
 *   <li>{@link #collectSameLayerEdges()} removes same-layer edges from the
 *       graph.</li>
 *   <li>{@link #insertSupportLayers(int)} creates pairs of support nodes
 *       above/below the layers of the edges and inserts corresponding layers.</li>
 *   <li>{@link #computeEdgeInfo(NodeList)} assigns each same-layer edge to
 *       sides of its endpoints and records the result in helper structures.</li>
 *   <li>{@link #computePositions(NodeList)} determines the offsets for each
 *       edge.</li>
 *   <li>{@link #routeSegments(NodeList)} draws the polylines.</li>
 *   <li>{@link #cleanupLayers(NodeList)} removes temporary support nodes.</li>
 * </ul>
 */
class SameLayerEdgeRouter {

    // -----------------------------------------------------------------
    // Instance fields
    // -----------------------------------------------------------------

    /** Offsets of each same-layer edge. */
    private Map edgeOffsets;

    /** Route points collected per edge while a layer is processed. */
    private Map edgeSegments = new HashMap();

    /** Edge ids used in the labels of support nodes. */
    private app.graph.EdgeMap edgeIds;
    /**
     * Edge names handed in by setDataMaps; they are kept only until clearState.
     */
    private app.graph.EdgeMap edgeNames;

    /**
     * Graph being laid out. Same-layer edges are removed from it and restored, and temporary nodes
     * are created in it and later removed.
     */
    private LayoutGraph graph;
    /**
     * Edges whose ends share a layer index; null until collectSameLayerEdges runs.
     * hasSameLayerEdges treats null and empty alike, so every later step returns at once when
     * there is nothing to route.
     */
    private app.graph.EdgeList sameLayerEdges;
    /**
     * The two temporary nodes created per edge by insertSupportLayers; cleanupLayers deletes them
     * from the graph.
     */
    private app.graph.NodeGroup supportNodes;
    /**
     * Layer number per node, shared with the caller and rewritten here when layers are prepended
     * or removed.
     */
    private app.graph.NodeMap layerIndex;
    /**
     * Kind per node; the temporary nodes created here are marked LayerNodeKind.SUPPORT.
     */
    private app.graph.NodeMap nodeKinds;
    /**
     * Layer labels, one per layer, kept in step with the layer count: insertSupportLayers adds
     * labels and cleanupLayers removes them.
     */
    private NodeList layers;
    /**
     * Nodes with a non-null entry are skipped when computeEdgeInfo links each node to its
     * preceding layer neighbour.
     */
    private app.graph.NodeMap nodeFlags;

    /** Marks the nodes inserted for edges passing between layer neighbours. */
    private app.graph.NodeMap flaggedNodes;
    /** Side information of the end nodes of same-layer edges. */
    private app.graph.NodeMap supportInfo;
    /**
     * Port-side constraints per edge. When null, sourceRouting and targetRouting fall back to the
     * graph's data maps. computeEdgeInfo writes a chosen side into these maps for ends whose side
     * value is 0.
     */
    private app.graph.EdgeValueMap sourcePortSides;
    private app.graph.EdgeValueMap targetPortSides;
    /** Comparator for ordering edges around nodes */
    private SideComparator comparator;

    /**
     * Edge styles handed in by setDataMaps and released by clearState.
     */
    private app.graph.EdgeValueMap edgeStyles;
    /**
     * When non-null, receives a label for each temporary node, made from LOWER_SUPPORT or
     * UPPER_SUPPORT and the edge id.
     */
    private app.graph.NodeMap edgeLabelData;

    /**
     * When true, computeEdgeInfo also picks a side by degree count for non-adjacent edges that
     * have one end with side value 0, provided both port-side maps were given.
     */
    private boolean straighten = false;
    /**
     * Distance between neighbouring tracks. Track coordinates, channel widths and inserted node
     * widths are all multiples of it.
     */
    double edgeSpacing = 20.0;
    private double nodeSpacing;

    /**
     * Label prefixes for the temporary node one layer after (lower) and the one a layer before
     * (upper) the edge's layer.
     */
    static final String LOWER_SUPPORT = "LowerSameLayerEdgeSupport";
    static final String UPPER_SUPPORT = "UpperSameLayerEdgeSupport";

    /**
     * Read only by computeEdgeInfo, so it affects the next call of that step.
     */
    public void setStraighten(boolean state) {
        straighten = state;
    }

    /**
     * Keeps references to the caller's maps rather than copies. layerIndex, the node kinds and
     * both port-side maps are written by later steps, so the caller sees those changes.
     */
    SameLayerEdgeRouter(LayoutGraph g, app.graph.NodeMap kinds, app.graph.NodeMap layerIndices,
            NodeList layerNames, app.graph.NodeMap flags, app.graph.EdgeValueMap ignoredMap,
            app.graph.EdgeValueMap sourceSides, app.graph.EdgeValueMap targetSides) {
        nodeKinds = kinds;
        graph = g;
        layers = layerNames;
        layerIndex = layerIndices;
        nodeFlags = flags;
        sourcePortSides = sourceSides;
        targetPortSides = targetSides;
    }

    /**
     * Sets the data maps; the label map receives labels for the support nodes.
     */
    public void setDataMaps(app.graph.NodeMap labels, app.graph.EdgeMap names,
            app.graph.EdgeValueMap styles, app.graph.EdgeMap ids) {
        // edgeIds must be set whenever labels is non-null, since insertSupportLayers reads an id
        // for every label it makes.
        edgeLabelData = labels;
        edgeStyles = styles;
        edgeNames = names;
        edgeIds = ids;
    }

    /**
     * Used as the track pitch by every step that runs after the call.
     */
    public void setEdgeSpacing(double s) {
        edgeSpacing = s;
    }
    
    public boolean hasSameLayerEdges() {
        return sameLayerEdges != null && sameLayerEdges.size() > 0;
    }

    /**
     * Collects same-layer edges, removing them from the graph.
     */
    public void collectSameLayerEdges() {
        // A fresh list on each call, so a second call replaces what an earlier call collected.
        sameLayerEdges = new app.graph.EdgeList();
        app.graph.EdgeCursor ec = graph.edges();
        while (ec.hasNext()) {
            app.graph.Edge edge = ec.next();
            // Equal layer indices at the two ends mark a same-layer edge. This includes a
            // self-loop, whose ends are the same node.
            if (layerIndex.getInt(edge.source()) == layerIndex.getInt(edge.target())) {
                sameLayerEdges.append(edge);
                // Taking the edge out keeps the layering and the later graph steps from seeing it;
                // restoreSameLayerEdges puts it back.
                graph.removeEdge(edge);
            }
            ec.advance();
        }
    }

    /**
     * Puts the same-layer edges back into the graph and clears their bends.
     */
    public void restoreSameLayerEdges() {
        if (!hasSameLayerEdges()) {
            return;
        }
        app.graph.ListNode ln = sameLayerEdges.head();
        while (ln != null) {
            // The edges are put back (restoreEdge reinserts an edge removeEdge took out) and their
            // bends cleared.
            graph.restoreEdge((app.graph.Edge) ln.value());
            graph.polyline(ln.value()).clear();
            ln = ln.next();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect every later step.
     */
    public app.graph.EdgeList getSameLayerEdges() {
        return sameLayerEdges;
    }

    /**
     * Inserts pairs of support nodes into graph and layer partitions.
     */
    public int insertSupportLayers(int layerCount) {
        // Without same-layer edges the layer count comes back unchanged and no nodes are added.
        if (!hasSameLayerEdges()) {
            return layerCount;
        }

        supportNodes = new app.graph.NodeGroup();
        // mn and mx track the lowest and highest layer index needed, starting from the current
        // range 0 to layerCount-1.
        int mn = 0, mx = layerCount - 1;
        int i;
        app.graph.ListNode lnode = sameLayerEdges.head();

        while (lnode != null) {
            app.graph.Edge e = (app.graph.Edge) lnode.value();
            PortSide srouting = sourceRouting(e);
            PortSide trouting = targetRouting(e);
            app.graph.Node src = e.source();
            app.graph.Node tgt = e.target();

            needsSupport(srouting, trouting);
            // Lower support node, one layer after the edge. It is linked from both ends so it
            // follows them in layer order. Its 1 by 1 size keeps it small.
            app.graph.Node vi = graph.createNode();
            if (edgeLabelData != null) {
                edgeLabelData.put(vi, app.util.Labels.make(LOWER_SUPPORT, edgeIds.get(e)));
            }
            nodeKinds.put(vi, LayerNodeKind.SUPPORT);
            graph.setSize(vi, 1.0, 1.0);
            // Layer of the source, equal to the target's for a same-layer edge. Indices are read
            // before any shift, so an edge in layer 0 gives k-1 = -1.
            int k = layerIndex.getInt(src);
            layerIndex.put(vi, k + 1);
            graph.link(src, vi);
            graph.link(tgt, vi);
            supportNodes.add(vi);
            // Upper support node, one layer before the edge, with links into both ends.
            vi = graph.createNode();
            nodeKinds.put(vi, LayerNodeKind.SUPPORT);
            if (edgeLabelData != null) {
                edgeLabelData.put(vi, app.util.Labels.make(UPPER_SUPPORT, edgeIds.get(e)));
            }
            graph.setSize(vi, 1.0, 1.0);
            layerIndex.put(vi, k - 1);
            graph.link(vi, src);
            graph.link(vi, tgt);
            supportNodes.add(vi);
            // Example: with 3 layers, an edge in layer 0 gives mn -1, and an edge in layer 2 gives
            // mx 3.
            mn = Math.min(mn, k - 1);
            mx = Math.max(mx, k + 1);
            lnode = lnode.next();
        }

        // Add layers above the first layer and shift all layer indices
        int extra;
        // A negative mn means layers must be prepended. For mn -1, one label numbered 1 goes to
        // the front, and every node's index, including the new support nodes, grows by 1.
        if (mn < 0) {
            for (i = -1; i >= mn; i--) {
                layers.addFirst(app.util.Labels.make("UpperSameLayerEdgeLayer",
                        new Integer(-i)));
            }

            app.graph.NodeCursor nc = graph.nodes();
            while (nc.hasNext()) {
                i = layerIndex.getInt(nc.current()) - mn;
                layerIndex.put(nc.current(), i);
                nc.advance();
            }

            // Count after shifting: mn -1 and mx 3 become layers 0 to 4, so 5.
            extra = mx - mn + 1;
        } else {
            // No prepending is needed. For mx 3 the count is 4, and for mx 2 it stays 3.
            extra = mx + 1;
        }

        // Add layers below the last layer
        i = 1;
        // Precondition: the label list holds one entry per original layer. The loop then appends
        // exactly the missing lower layers, numbered from 1.
        while (layers.size() < extra) {
            layers.addLast(app.util.Labels.make("LowerSameLayerEdgeLayer",
                    new Integer(i++)));
        }
        // The new total layer count.
        return extra;
    }

    /**
     * True when the source side is fixed, or when the source side is top, bottom or centered and
     * the target side is fixed. computeEdgeInfo uses it as the first guess for whether an edge
     * goes below.
     */
    private boolean needsSupport(PortSide srouting, PortSide trouting) {
        return srouting.isFixed()
                || ((srouting.isTop() || srouting.isBottom() || srouting.isCentered())
                && trouting.isFixed());
    }

    /**
     * Retrieves source-routing constraint for an edge
     */
    PortSide sourceRouting(app.graph.Edge e) {
        // An explicitly given map takes priority. A missing entry yields the default side built
        // from 0 and not fixed, so callers never get null.
        if (sourcePortSides != null) {
            PortSide side = (PortSide) sourcePortSides.get(e);
            if (side == null) {
                return PortSide.of((byte)0, false);
            }
            return side;
        }
        // Without a given map, the graph's registered source-side data is used if it exists.
        app.graph.EdgeMap sourceSides = graph.dataMap(app.layout.PortKeys.SOURCE_SIDES);
        if (sourceSides == null) {
            return PortSide.of((byte)0, false);
        }
        PortSide side = (PortSide) sourceSides.get(e);
        if (side == null) {
            return PortSide.of((byte)0, false);
        }
        return side;
    }

    /**
     * Retrieves target-routing constraint for an edge
     */
    PortSide targetRouting(app.graph.Edge e) {
        // Mirrors sourceRouting for the target end, with the same fallbacks and the same default.
        if (targetPortSides != null) {
            PortSide side = (PortSide) targetPortSides.get(e);
            if (side == null) {
                return PortSide.of((byte)0, false);
            }
            return side;
        }
        app.graph.EdgeMap targetSides = graph.dataMap(app.layout.PortKeys.TARGET_SIDES);
        if (targetSides == null) {
            return PortSide.of((byte)0, false);
        }
        PortSide side = (PortSide) targetSides.get(e);
        if (side == null) {
            return PortSide.of((byte)0, false);
        }
        return side;
    }

    /**
     * Removes the support nodes and empty outer layers and renumbers the layers.
     */
    public void cleanupLayers(NodeList partition) {
        // There is nothing to undo when no edges were collected or no support nodes were created.
        if (!hasSameLayerEdges()) {
            return;
        }
        if (supportNodes == null || supportNodes.isEmpty()) {
            return;
        }

        // First delete all support nodes
        app.graph.ListNode cell = supportNodes.head();
        while (cell != null) {
            // The layer groups still list the removed nodes; the next loop clears them out.
            graph.removeNode((app.graph.Node) cell.value());
            cell = cell.next();
        }

        app.graph.NodeGroup group;
        // Now remove any nodes from layers that are no longer in the graph
        app.graph.ListNode outer = partition.head();
        while (outer != null) {
            group = (app.graph.NodeGroup) outer.value();
            app.graph.ListNode members = group.head();
            while (members != null) {
                // The next cell is saved before removeCell unlinks the current one, so the walk
                // continues past removals.
                app.graph.ListNode next = members.next();
                if (!graph.containsNode((app.graph.Node) members.value())) {
                    group.removeCell(members);
                }
                members = next;
            }
            outer = outer.next();
        }
        // Only the last layer and then the first layer are checked, and at most one of each is
        // removed. An empty layer in between stays.
        boolean removed = ((NodeList) partition.lastValue()).isEmpty();

        // Remove an empty last layer
        if (removed) {
            // The label list loses its last entry too, keeping it in step with the partition. No
            // index changes, since only the end moves.
            partition.removeCell(partition.tail());
            layers.removeCell(layers.tail());
        }

        // Remove an empty first layer and renumber the layers
        if (((NodeList) partition.firstValue()).isEmpty()) {
            partition.removeCell(partition.head());
            layers.removeCell(layers.head());
            int index = 0;
            outer = partition.head();
            while (outer != null) {
                group = (app.graph.NodeGroup) outer.value();
                Integer level = new Integer(index);
                app.graph.ListNode innerNode = group.head();
                while (innerNode != null) {
                    layerIndex.put(innerNode.value(), level);
                    innerNode = innerNode.next();
                }
                outer = outer.next();
                index++;
            }
        }
    }

    /**
     * Assigns each same-layer edge to sides of its end nodes and inserts nodes
     * for edges that pass between layer neighbours.
     */
    void computeEdgeInfo(NodeList partition) {
        if (!hasSameLayerEdges()) {
            return;
        }
        // Side records are created lazily, one per end node of a same-layer edge.
        supportInfo = graph.createNodeMap();
        // Array-backed maps sized to the current node count. nextVertex will map each node to the
        // previous unflagged node of its layer, and layerIdx to its position in the layer.
        app.graph.NodeMap nextVertex = app.util.NodeMaps.wrap(new app.graph.Node[graph.nodeCount()]);
        app.graph.NodeMap layerIdx = app.util.NodeMaps.wrap(new int[graph.nodeCount()]);

        // Record the position of each node in its layer
        app.graph.ListNode outer = partition.head();
        while (outer != null) {
            app.graph.NodeGroup layer = (app.graph.NodeGroup) outer.value();
            // Positions start at 0 in each layer and count flagged nodes too.
            int index = 0;
            app.graph.ListNode inner = layer.head();
            while (inner != null) {
                layerIdx.put(inner.value(), index);
                inner = inner.next();
                index++;
            }
            outer = outer.next();
        }

        // Link each unflagged node to the preceding unflagged node of its layer
        outer = partition.head();
        while (outer != null) {
            app.graph.NodeGroup el = (app.graph.NodeGroup) outer.value();
            app.graph.NodeCursor adj = el.nodes();
            // Empty layers are skipped.
            if (adj.hasNext()) {
                app.graph.Node last = adj.current();
                app.graph.Node next;

                // Find the first unflagged node
                while (adj.hasNext()) {
                    last = adj.current();
                    if (nodeFlags.get(last) == null) {
                        break;
                    }
                    adj.advance();
                }

                // If every node is flagged, the cursor is used up and nothing is linked. Otherwise
                // each later unflagged node is linked to the unflagged node before it. Example: A,
                // flagged F, B maps B to A.
                if (adj.hasNext()) {
                    adj.advance();
                    while (adj.hasNext()) {
                        next = adj.current();
                        if (nodeFlags.get(next) == null) {
                            nextVertex.put(next, last);
                            last = next;
                        }
                        adj.advance();
                    }
                }
            }
            outer = outer.next();
        }

        // Record the side that each edge comes by
        app.graph.ListNode ec = sameLayerEdges.head();
        while (ec != null) {
            app.graph.Edge e = (app.graph.Edge) ec.value();
            PortSide srouting = sourceRouting(e);
            PortSide trouting = targetRouting(e);
            // First guess at the routing side; the degree rule below can replace it.
            boolean below = needsSupport(srouting, trouting);
            EdgeSides source = (EdgeSides) supportInfo.get(e.source());
            if (source == null) {
                // Each end node gets one record, shared by all of its same-layer edges.
                source = new EdgeSides(graph.sizeOf(e.source()));
                supportInfo.put(e.source(), source);
            }
            EdgeSides target = (EdgeSides) supportInfo.get(e.target());
            if (target == null) {
                target = new EdgeSides(graph.sizeOf(e.target()));
                supportInfo.put(e.target(), target);
            }
            // Determine in which direction to send edge
            boolean adjacent = nextVertex.get(e.source()) == e.target()
                    || nextVertex.get(e.target()) == e.source();
            // Compares positions within the layer; true means the source lies before the target.
            boolean leftToRight = layerIdx.getInt(e.source()) < layerIdx.getInt(e.target());
            boolean followSides;
            // Edges between direct neighbours follow their facing sides when the port sides allow
            // it. Left to right, that needs a source side of 0 or 4 and a target side of 0 or 8;
            // the other direction swaps 4 and 8.
            if (leftToRight) {
                followSides = adjacent && (srouting.side() == 0 || srouting.side() == 4)
                        && (trouting.side() == 0 || trouting.side() == 8);
            } else {
                followSides = adjacent && (srouting.side() == 0 || srouting.side() == 8)
                        && (trouting.side() == 0 || trouting.side() == 4);
            }

            int s, t;

            // The degree rule applies when both ends have side value 4 or 8, or, with straighten
            // on and both maps given, to non-adjacent edges with one end at side 0. The second
            // case needs 4 or 8 at both ends, so the side-0 branches that write into the port-side
            // maps only run in the first case, when both maps exist.
            if ((straighten && !adjacent && sourcePortSides != null
                    && targetPortSides != null
                    && (srouting.side() == 0 || trouting.side() == 0))
                    || ((srouting.side() == 4 || srouting.side() == 8)
                    && (trouting.side() == 4 || trouting.side() == 8))) {
                // Compare the degrees of the nodes between the end nodes
                int left = 0, right = 0;
                app.graph.Node start, end;
                // The walk goes from the target end back toward the source along preceding-node
                // links. Start and end each move by one node depending on whether that end's side
                // value is 4 or 8. Right to left, source and target swap roles.
                if (leftToRight) {
                    if (trouting.side() == 4) {
                        start = e.target();
                    } else {
                        start = (app.graph.Node) nextVertex.get(e.target());
                    }
                    if (srouting.side() == 8) {
                        end = (app.graph.Node) nextVertex.get(e.source());
                    } else {
                        end = e.source();
                    }
                } else {
                    if (srouting.side() == 4) {
                        start = e.source();
                    } else {
                        start = (app.graph.Node) nextVertex.get(e.source());
                    }
                    if (trouting.side() == 8) {
                        end = (app.graph.Node) nextVertex.get(e.target());
                    } else {
                        end = e.target();
                    }
                }
                app.graph.Node el = start;
                // Sums in- and out-degrees of the nodes from start up to, but not including, end.
                // Example: nodes with in-degrees 2 and 1 and out-degrees 0 and 1 give left 3 and
                // right 1.
                while (el != end) {
                    left += el.inDegree();
                    right += el.outDegree();
                    el = (app.graph.Node) nextVertex.get(el);
                }
                // below becomes true when the walked nodes have more incoming than outgoing edges.
                below = right < left;
                // Fix the free port sides to the chosen side
                if (srouting.side() == 0) {
                    // On a tie the target side decides: side value 2 there sends the edge below.
                    if (right == left) {
                        below = trouting.side() == 2;
                    }
                    s = below ? 2 : 0;
                    // The chosen source side is written back as side value 2 when below and 1
                    // otherwise, while the router side is 2 or 0.
                    sourcePortSides.put(e, PortSide.of(below ? (byte) 2 : (byte) 1));
                } else {
                    // When followSides holds, the router side is 1 left to right and 3
                    // otherwise; the target end gets the opposite. Without followSides it is 2
                    // below and 0 above.
                    s = PortSides.routerSide(srouting.side(), followSides
                            ? leftToRight ? 1 : 3
                            : below ? 2 : 0);
                }
                if (trouting.side() == 0) {
                    // A free target end follows a source side of 1 (not below) or 2 (below);
                    // otherwise the degree result stands. srouting still holds the value read
                    // before any write-back, so a source that was free does not count here.
                    if (srouting.side() == 1) {
                        below = false;
                    } else if (srouting.side() == 2) {
                        below = true;
                    }
                    t = below ? 2 : 0;
                    targetPortSides.put(e, PortSide.of(below ? (byte) 2 : (byte) 1));
                } else {
                    t = PortSides.routerSide(trouting.side(), followSides
                            ? leftToRight ? 3 : 1
                            : below ? 2 : 0);
                }
            } else {
                // Without the degree rule, both ends use the first guess or the neighbour-facing
                // sides. The target takes the side opposite the source when followSides holds.
                s = PortSides.routerSide(srouting.side(),
                        followSides ? leftToRight ? 1 : 3 : below ? 2 : 0);
                t = PortSides.routerSide(trouting.side(),
                        followSides ? leftToRight ? 3 : 1 : below ? 2 : 0);
            }

            // Increment count of edges crossing
            boolean tri = (s ^ t) == 2 && (s | t) == 2;
            if (tri) {
                if (leftToRight) {
                    target.sideCounts[1]++;
                    target.endCounts[t == 0 ? 0 : 3]++;
                } else {
                    target.sideCounts[0]++;
                    target.endCounts[t == 0 ? 1 : 2]++;
                }
            }
            // Middle groups take edges that follow sides and have an odd router side (1 or 3). The
            // flip flag is opposite for the two ends, so the source and target of one edge land on
            // mirrored sides.
            addEdgeToSides(source, e, s,
                    followSides && ((s & 1) == 1),
                    below, !leftToRight);
            addEdgeToSides(target, e, t,
                    followSides && ((t & 1) == 1),
                    below, leftToRight);
            ec = ec.next();
        }
        // The comparator reads the layer positions computed above, which sortEdgesAround relies
        // on.
        comparator = new SideComparator(this, layerIdx);
        // Marks the inserted nodes; isFlagged queries this map.
        flaggedNodes = graph.createNodeMap();

        // Insert a node before each node with edges passing its layer neighbour
        int index = 0;
        outer = partition.head();
        while (outer != null) {
            app.graph.NodeGroup el = (app.graph.NodeGroup) outer.value();
            // Starts at the second node, since only a node with a preceding neighbour can have
            // edges passing between the two.
            app.graph.ListNode cell = el.head().next();
            while (cell != null) {
                app.graph.Node from = (app.graph.Node) cell.value();
                app.graph.Node to = (app.graph.Node) cell.prev().value();
                EdgeSides fromInfo = getSupportInfo(from);
                getSupportInfo(to);
                if (fromInfo != null) {
                    app.graph.EdgeList leftS = fromInfo.midSide(3).edges;
                    if (leftS.size() > 0) {
                        // The inserted node sits right before its owner, and routeSegments relies
                        // on that position to remove it again. Its layer index is the layer's
                        // position in the partition.
                        app.graph.Node vn = graph.createNode();
                        fromInfo.supports[1] = vn;
                        int diff = leftS.size();
                        layerIndex.put(vn, index);
                        el.insertBefore(vn, cell);
                        // The width leaves one spacing at each end and one more per further edge,
                        // plus the widest label set. Three edges at spacing 20 with no labels give
                        // 40 + 40 = 80; routeSegments shrinks that by one spacing at each end to a
                        // channel 40 wide.
                        double width = 2.0 * edgeSpacing
                                + edgeSpacing * (diff - 1);
                        width += maxEdgeWidth(leftS);
                        graph.setSize(vn, width, 0.5);
                        flaggedNodes.put(vn, true);
                    }
                }
                // The new node was inserted before the current cell, so moving on to the next cell
                // does not visit it.
                cell = cell.next();
            }
            index++;
            outer = outer.next();
        }
    }

    /**
     * Sorts the edges of the sides of a node
     */
    void sortEdgesAround(app.graph.Node vertex, EdgeSides info) {
        // Each side has three key slots. Left lists use 3 times the side and right lists 3 times
        // the side plus 2, so side 1 uses keys 3 and 5. Middle lists are not sorted here, and only
        // side 3's middle list is trimmed.
        comparator.setKey(vertex, 0);
        info.leftSide(0).edges.sort(comparator);
        comparator.setKey(vertex, 2);
        info.rightSide(0).edges.sort(comparator);
        comparator.setKey(vertex, 3);
        info.leftSide(1).edges.sort(comparator);
        comparator.setKey(vertex, 5);
        info.rightSide(1).edges.sort(comparator);
        comparator.setKey(vertex, 6);
        info.leftSide(2).edges.sort(comparator);
        comparator.setKey(vertex, 8);
        info.rightSide(2).edges.sort(comparator);
        comparator.setKey(vertex, 9);
        info.leftSide(3).edges.sort(comparator);
        comparator.setKey(vertex, 11);
        info.rightSide(3).edges.sort(comparator);
        info.midSide(3).edges.trim();
    }

    /**
     * Adds an edge to the specified side of a node
     */
    private void addEdgeToSides(EdgeSides info, app.graph.Edge edge, int side,
            boolean middle, boolean below, boolean flip) {
        // Middle-group edges ignore below and flip.
        if (middle) {
            info.midSide(side).edges.add(edge);
            return;
        }
        // Side 0 goes left only when flipped and side 2 goes right only when flipped. Sides 1 and
        // 3 are decided by below instead. Any other value adds the edge nowhere.
        switch (side) {
            case 0:
                if (flip) {
                    info.leftSide(0).edges.add(edge);
                    return;
                }
                info.rightSide(0).edges.add(edge);
                return;
            case 1:
                if (below) {
                    info.rightSide(1).edges.add(edge);
                    return;
                }
                info.leftSide(1).edges.add(edge);
                return;
            case 2:
                if (flip) {
                    info.rightSide(2).edges.add(edge);
                    return;
                }
                info.leftSide(2).edges.add(edge);
                return;
            case 3:
                if (below) {
                    info.leftSide(3).edges.add(edge);
                    return;
                }
                info.rightSide(3).edges.add(edge);
                return;
            default:
                return;
        }
    }

    /**
     * Finds the maximum label width in an edge list
     */
    private double maxEdgeWidth(app.graph.EdgeList edges) {
        // Returns 0 for an empty list or when no edge has labels.
        double max = 0;
        app.graph.EdgeCursor edge = edges.cursor();
        while (edge.hasNext()) {
            max = Math.max(max, edgeWidth(edge.next()));
            edge.advance();
        }

        return max;
    }

    /**
     * Finds the width of the labels of an edge
     *
     * @param e edge
     * @return combined width of labels plus padding
     */
    private double edgeWidth(app.graph.Edge e) {
        double sz = 0.0;
        EdgeLabel[] labels = getEdgeLabels(e);
        if (labels == null || labels.length == 0) {
            return sz;
        }

        for (int i = 0; i < labels.length; i++) {
            sz += labels[i].size().width();
        }
        // Labels are laid side by side with one padding between neighbours. Widths 30 and 50 give
        // 30 + 50 + 10 = 90; a single label adds no padding.
        sz += LABEL_PADDING * (labels.length - 1);
        return sz;
    }

    private static final double LABEL_PADDING = 10.0;

    /**
     * Retrieves the label array for an edge.
     * @param e edge
     * @return array of labels
     */
    private EdgeLabel[] getEdgeLabels(app.graph.Edge e) {
        // Null when the graph has no label data at all. edgeWidth treats a null result as width 0.
        app.graph.EdgeMap labels = graph.dataMap(LabelKeys.EDGE_LABELS);
        if (labels == null) {
            return null;
        }
        return (EdgeLabel[]) labels.get(e);
    }

    /**
     * Tells whether the node was inserted for edges passing a layer neighbour
     */
    boolean isFlagged(app.graph.Node vn) {
        // False before computeEdgeInfo has created the flag map, and again after clearState.
        if (flaggedNodes != null) {
            return flaggedNodes.getBool(vn);
        }
        return false;
    }

    /**
     * Tells whether side information exists for a node
     */
    boolean hasSupportInfo(app.graph.Node node) {
        return supportInfo != null && supportInfo.get(node) != null;
    }

    /**
     * Null before computeEdgeInfo, after clearState, and for nodes that are not an end of any
     * same-layer edge.
     */
    EdgeSides getSupportInfo(app.graph.Node node) {
        if (supportInfo != null) {
            return (EdgeSides) supportInfo.get(node);
        }
        return null;
    }

    /**
     * Creates or retrieves offset information of an edge
     */
    private EdgeOffsets getOrCreateOffsets(app.graph.Edge e) {
        // edgeOffsets exists only once computePositions has run.
        EdgeOffsets d = (EdgeOffsets) edgeOffsets.get(e);
        if (d == null) {
            d = new EdgeOffsets();
            edgeOffsets.put(e, d);
        }
        return d;
    }

    /**
     * Computes position information for every side-edge along a layer
     */
    public void computePositions(NodeList partition) {
        if (!hasSameLayerEdges()) {
            return;
        }
        // A fresh map on each call. Edges get entries in the first pass below and track numbers at
        // the end of each layer.
        edgeOffsets = new HashMap();
        app.layout.routing.SpanSet leftSet = new app.layout.routing.SpanSet(0.0, 0.0);
        app.layout.routing.SpanSet rightSet = new app.layout.routing.SpanSet(0.0, 0.0);
        EdgeSides edges;
        app.graph.ListNode outer = partition.head();
        while (outer != null) {
            // Here the partition holds LayerInfo entries with the layer's node group and extent,
            // unlike the plain node groups that computeEdgeInfo and cleanupLayers walk.
            LayerInfo info = (LayerInfo) outer.value();
            app.graph.NodeGroup layer = info.nodes;

            // Bounds far outside the layer
            leftSet.setBounds(info.top - 100000.0, info.top - 90000.0, (byte) 1);
            // The same two sets serve every layer; each layer sets their bounds again before use.
            rightSet.setBounds(info.bottom + 90000.0, info.bottom + 100000.0, (byte) 1);
            // Bend points recorded at source ends, looked up when the same edge is met at its
            // target end. Both ends of an edge share the layer, so a per-layer map is enough.
            Map bends = new HashMap();
            app.graph.Node ni;
            app.graph.ListNode inner = layer.head();
            // First pass over all nodes: every edge gets an offset record, and source ends record
            // their bend. It must finish before the second pass, since a target may come before
            // its source in the layer.
            while (inner != null) {
                ni = (app.graph.Node) inner.value();
                edges = getSupportInfo(ni);
                if (edges != null) {
                    NodeSize ns = graph.sizeOf(ni);

                    // Assign offsets and capture bend coordinates
                    edges.setBox(ns);
                    assignOffsets(ni, edges.leftSide(1), bends);
                    assignOffsets(ni, edges.rightSide(1), bends);
                    assignOffsets(ni, edges.leftSide(3), bends);
                    assignOffsets(ni, edges.rightSide(3), bends);

                    collectOffsets(ni, edges.leftSide(0), bends);
                    collectOffsets(ni, edges.midSide(0), bends);
                    collectOffsets(ni, edges.rightSide(0), bends);
                    collectOffsets(ni, edges.leftSide(2), bends);
                    collectOffsets(ni, edges.midSide(2), bends);
                    collectOffsets(ni, edges.rightSide(2), bends);
                }
                inner = inner.next();
            }
            // Second pass: target ends add each edge to a span set, paired with the bend stored at
            // its source end.
            inner = layer.head();
            while (inner != null) {
                ni = (app.graph.Node) inner.value();
                edges = getSupportInfo(ni);
                if (edges != null) {
                    NodeSize ns = graph.sizeOf(ni);
                    // Resolve offsets ahead and behind node
                    placeOffsets(ni, edges.leftSide(1), bends, leftSet);
                    placeOffsets(ni, edges.rightSide(1), bends, rightSet);
                    placeOffsets(ni, edges.leftSide(3), bends, rightSet);
                    placeOffsets(ni, edges.rightSide(3), bends, leftSet);

                    // Side 0 edges go to leftSet unless their source side is 2, which sends them
                    // to rightSet through a middle slot; side 2 edges do the reverse with source
                    // side 1. The middle index is 3 for leftSide(0) and rightSide(2), and 1
                    // otherwise.
                    placeSideOffsets(ni, edges, edges.leftSide(0), bends, leftSet, rightSet,
                            (byte) 2, 3, ns);
                    placeSideOffsets(ni, edges, edges.midSide(0), bends, leftSet, rightSet,
                            (byte) 2, 1, ns);
                    placeSideOffsets(ni, edges, edges.rightSide(0), bends, leftSet, rightSet,
                            (byte) 2, 1, ns);

                    placeSideOffsets(ni, edges, edges.leftSide(2), bends, rightSet, leftSet,
                            (byte) 1, 1, ns);
                    placeSideOffsets(ni, edges, edges.midSide(2), bends, rightSet, leftSet,
                            (byte) 1, 1, ns);
                    placeSideOffsets(ni, edges, edges.rightSide(2), bends, rightSet, leftSet,
                            (byte) 1, 3, ns);
                }
                inner = inner.next();
            }

            // Widths are track totals times the spacing: a total of 3 at spacing 20 reserves 60. A
            // total of 0 leaves the stored width as it was.
            leftSet.normalize();
            rightSet.normalize();

            // Reserve space for the channels on both sides of the layer
            if (leftSet.total() > 0) {
                info.leftWidth = edgeSpacing * leftSet.total();
            }
            if (rightSet.total() > 0) {
                info.rightWidth = edgeSpacing * rightSet.total();
            }

            // Store the channel of each edge
            Iterator keys = leftSet.keys();
            // tracks[0] holds the left-channel track and tracks[1] the right-channel track.
            // addSegments and addStraightSegments pick one by their direction argument.
            while (keys.hasNext()) {
                app.graph.Edge se = (app.graph.Edge) keys.next();
                ((EdgeOffsets) edgeOffsets.get(se)).tracks[0] = leftSet.trackOf(se);
            }
            keys = rightSet.keys();
            while (keys.hasNext()) {
                app.graph.Edge se = (app.graph.Edge) keys.next();
                ((EdgeOffsets) edgeOffsets.get(se)).tracks[1] = rightSet.trackOf(se);
            }
            outer = outer.next();
        }
    }

    /**
     * Creates offsets for the edges of a side and records the source points
     * of edges that do not end at the node
     */
    private void collectOffsets(app.graph.Node vn, SideGroup edges, Map bends) {
        app.graph.Edge e;
        app.graph.ListNode ln = edges.edges.head();
        while (ln != null) {
            e = (app.graph.Edge) ln.value();
            getOrCreateOffsets(e);
            // At the source end the edge's source point is stored as its bend. At the target end
            // only the record is created.
            if (vn != e.target()) {
                bends.put(e, graph.sourcePointOf(e));
            }
            ln = ln.next();
        }
    }

    /**
     * Creates offsets for each same-layer edge local to a side
     */
    private void assignOffsets(app.graph.Node vn, SideGroup edges, Map bends) {
        app.graph.Edge e;
        app.graph.ListNode ln = edges.edges.head();
        while (ln != null) {
            e = (app.graph.Edge) ln.value();
            EdgeOffsets destination = getOrCreateOffsets(e);
            // Slots are handed out in list order, so the sorted order of a side fixes the order of
            // its edges. The target end takes a gap slot and the source end a span slot.
            if (vn == e.target()) {
                destination.gap = edges.nextSlot();
            } else {
                destination.span = edges.nextSlot();
                // The bend takes the slot's offset along the node as x and the source point's y.
                double y = edges.offset(0.0, destination.span);
                app.geom.PointMath pt = graph.sourcePointOf(e);
                bends.put(e, new app.geom.PointMath(y, pt.y));
            }
            ln = ln.next();
        }
    }

    /**
     * Adds the edges of a side that do not start at the node to a span set.
     */
    private void placeOffsets(app.graph.Node vn, SideGroup edges, Map bends,
            app.layout.routing.SpanSet set) {
        app.graph.Edge e;
        app.graph.ListNode ln = edges.edges.head();
        while (ln != null) {
            e = (app.graph.Edge) ln.value();
            // Handles target ends only. The point pairs the target slot's offset with the target
            // node's width, and the set gets it together with the bend from the source end.
            if (vn != e.source()) {
                EdgeOffsets destination = (EdgeOffsets) edgeOffsets.get(e);
                graph.targetPointOf(e);
                app.geom.PointMath or = (app.geom.PointMath) bends.get(e);
                sourceRouting(e);
                NodeSize sz = graph.sizeOf(e.target());
                app.geom.PointMath ds1 = new app.geom.PointMath(
                        edges.offset(0.0, destination.gap),
                        sz.width());
                set.put(e, or, ds1);
            }
            ln = ln.next();
        }
    }

    private void placeSideOffsets(app.graph.Node vn, EdgeSides parent,
            SideGroup edges, Map bends, app.layout.routing.SpanSet acquiringSet,
            app.layout.routing.SpanSet set2, byte blocker, int midIndex, NodeSize sz) {
        app.graph.Edge e;
        app.graph.ListNode ln = edges.edges.head();
        app.geom.PointMath pt;
        app.geom.PointMath or;
        while (ln != null) {
            e = (app.graph.Edge) ln.value();
            // Target ends only. An edge whose source side equals blocker is sent to set2 through
            // the next middle slot of midIndex. lead stores that slot's offset minus the node
            // height, so addSegments can rebuild the offset from the target's height. Other edges
            // go into acquiringSet with their bend and target point.
            if (vn != e.source()) {
                EdgeOffsets destination = (EdgeOffsets) edgeOffsets.get(e);
                pt = graph.targetPointOf(e);
                or = (app.geom.PointMath) bends.get(e);
                // The side read here includes any value computeEdgeInfo wrote back for a free
                // source end.
                if (sourceRouting(e).side() == blocker) {
                    SideGroup other = parent.midSide(midIndex);
                    app.geom.PointMath ds1 = new app.geom.PointMath(
                            other.offset(0.0, parent.nextMidSlot(midIndex)), sz.width());
                    destination.lead = ds1.x - sz.height();
                    destination.gap = edges.nextSlot();
                    set2.put(e, or, ds1);
                } else {
                    acquiringSet.put(e, or, pt);
                }
            }
            ln = ln.next();
        }
    }

    /**
     * Returns the list of route points collected for an edge, creating it
     * if needed.
     */
    private NodeList segmentsOf(app.graph.Edge e) {
        // The lists live in edgeSegments, which routeSegments clears before each layer.
        NodeList flat = (NodeList) edgeSegments.get(e);
        if (flat == null) {
            flat = new NodeList();
            edgeSegments.put(e, flat);
        }
        return flat;
    }

    /**
     * Routes the same-layer edges of each layer and replaces the inserted
     * nodes by vertical segments of the edges passing them.
     */
    void routeSegments(NodeList partition) {
        if (!hasSameLayerEdges()) {
            return;
        }

        // One span set, reused for the channel of each inserted node.
        app.layout.routing.SpanSet accumulator = new app.layout.routing.SpanSet(0.0, 0.0);
        app.graph.ListNode outer = partition.head();
        while (outer != null) {
            LayerInfo info = (LayerInfo) outer.value();

            // Record left and right bounds for a layer
            double left = info.top - info.leftWidth;
            double right = info.bottom + edgeSpacing;

            // Cleared per layer, so only this layer's edges get their polylines rewritten below.
            edgeSegments.clear();

            // Collect the route points
            app.graph.ListNode inner = info.nodes.head();
            app.graph.Node ni;
            EdgeSides el;
            while (inner != null) {
                ni = (app.graph.Node) inner.value();
                el = getSupportInfo(ni);
                if (el != null) {
                    el.setBox(graph.sizeOf(ni));
                    addStraightSegments(ni,
                            el.leftSide(1), left, 0);
                    addStraightSegments(ni,
                            el.rightSide(1), right, 1);
                    addStraightSegments(ni,
                            el.leftSide(3), right, 1);
                    addStraightSegments(ni,
                            el.rightSide(3), left, 0);

                    addSegments(ni,
                            el.leftSide(0), (byte) 2, left, 0);
                    addSegments(ni,
                            el.midSide(0), (byte) 2, left, 0);
                    addSegments(ni,
                            el.rightSide(0), (byte) 2, left, 0);

                    addSegments(ni,
                            el.leftSide(2), (byte) 1, right, 1);
                    addSegments(ni,
                            el.midSide(2), (byte) 1, right, 1);
                    addSegments(ni,
                            el.rightSide(2), (byte) 1, right, 1);
                }
                inner = inner.next();
            }
            Iterator entries = edgeSegments.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                // Each collected edge's polyline is replaced by its points, with source-end points
                // first and target-end points last.
                app.layout.PolylineBuilder track = graph.polyline(entry.getKey());
                track.clear();
                app.geom.PointMath ds1;
                app.graph.ListNode pointNode = ((NodeList) entry.getValue()).head();
                while (pointNode != null) {
                    ds1 = (app.geom.PointMath) pointNode.value();
                    track.addPoint(ds1.x, ds1.y);
                    pointNode = pointNode.next();
                }
            }

            // Route edges through the space of the inserted nodes, then remove them
            inner = info.nodes.head();
            while (inner != null) {
                ni = (app.graph.Node) inner.value();
                el = getSupportInfo(ni);
                // Only nodes that got an inserted node in computeEdgeInfo.
                if (el != null && el.supports[1] != null) {
                    double y = graph.yOf(el.supports[1]) + edgeSpacing;
                    // The channel is the inserted node's extent shrunk by edgeSpacing at both
                    // ends (yOf and heightOf read its x and width along the layer). For example, x
                    // 100, width 80 and spacing 20 give 120 to 160.
                    accumulator.setBounds(y,
                            y + (graph.heightOf(el.supports[1])
                            - 2.0 * edgeSpacing), (byte) 0);
                    app.graph.ListNode ln = el.midSide(3).edges.head();
                    app.graph.Edge e;
                    app.geom.PointMath ds1;
                    app.geom.PointMath ds2;
                    boolean select;

                    // Edges with different end coordinates need a channel
                    while (ln != null) {
                        e = (app.graph.Edge) ln.value();
                        ds1 = graph.sourcePointOf(e);
                        ds2 = graph.targetPointOf(e);
                        // Ends at equal y need no channel step; the others get a track in the
                        // channel.
                        select = ds1.yValue() != ds2.yValue();
                        if (select) {
                            accumulator.put(e, ds1, ds2);
                        }
                        ln = ln.next();
                    }
                    accumulator.normalize();

                    ln = el.midSide(3).edges.head();
                    while (ln != null) {
                        e = (app.graph.Edge) ln.value();
                        ds1 = graph.sourcePointOf(e);
                        ds2 = graph.targetPointOf(e);
                        select = ds1.yValue() != ds2.yValue();
                        if (select) {
                            // Each such edge gets two points at its channel position, one at its
                            // source's y and one at its target's y. They are appended after any
                            // points written from edgeSegments.
                            double x = accumulator.positionOf(e);
                            graph.polyline(e).addPoint(x, ds1.yValue());
                            graph.polyline(e).addPoint(x, ds2.yValue());
                        }
                        ln = ln.next();
                    }

                    // The inserted node was placed right before its owner, so inner.prev() is its
                    // cell. Removing it does not disturb the walk, which continues from inner.
                    graph.removeNode(el.supports[1]);
                    info.nodes.removeCell(inner.prev());
                }
                inner = inner.next();
            }
            outer = outer.next();
        }

        // Leaves no per-edge lists behind after routing.
        edgeSegments.clear();
    }

    /**
     * Adds route points for the edges of a side; points at the source end
     * are put at the front of the list, points at the target end at its back.
     */
    private void addSegments(app.graph.Node vn, SideGroup edges,
            byte dir, double x, int direction) {
        app.graph.Edge e;
        app.graph.ListNode ln = edges.edges.head();
        while (ln != null) {
            e = (app.graph.Edge) ln.value();
            EdgeOffsets destination = (EdgeOffsets) edgeOffsets.get(e);
            NodeList segments = segmentsOf(e);
            // Channel coordinate of the edge's track: with x as the channel start, track 2 and
            // spacing 20 give x + 40.
            double y = x + (destination.tracks[direction] * edgeSpacing);

            // Source-end points go to the front, so the list reads from source to target whatever
            // order the nodes are visited in. With a lead, the final order is the source's x point
            // first, then the lead point.
            if (e.source() == vn) {
                app.geom.PointMath pt0 = graph.sourcePointOf(e);
                if (!Double.isNaN(destination.lead)) {
                    // x3 is the target height plus lead, which gives back the middle slot offset
                    // set in placeSideOffsets as long as the target's size is unchanged.
                    double x3 = graph.sizeOf(e.target()).height() + destination.lead;
                    segments.addFirst(new app.geom.PointMath(x3, y));
                }
                app.geom.PointMath alt = new app.geom.PointMath(pt0.x, y);
                segments.addFirst(alt);
            } else {
                app.geom.PointMath pt0 = graph.targetPointOf(e);
                if (!Double.isNaN(destination.lead)) {
                    double x3 = graph.sizeOf(e.target()).height() + destination.lead;
                    // With a lead, the target end uses the inner offset of its gap slot instead of
                    // the track, for both of its points.
                    y = edges.innerOffset(0.0, destination.gap);
                    app.geom.PointMath alt = new app.geom.PointMath(x3, y);
                    segments.add(alt);
                }
                app.geom.PointMath alt = new app.geom.PointMath(pt0.x, y);
                segments.add(alt);
            }
            ln = ln.next();
        }
    }

    /**
     * Routes sides 1 and 3. Each end gets two points at its slot offset, one at the end's own y
     * and one at the track coordinate, which makes a step from the port to the channel. Source-end
     * points are pushed to the front as port point then channel point; target-end points go to the
     * back as channel point then port point.
     */
    private void addStraightSegments(app.graph.Node vn, SideGroup edges,
            double x, int direction) {
        app.graph.Edge e;
        app.graph.ListNode ln = edges.edges.head();
        while (ln != null) {
            e = (app.graph.Edge) ln.value();
            EdgeOffsets destination = (EdgeOffsets) edgeOffsets.get(e);
            NodeList segments = segmentsOf(e);
            double y = x + (destination.tracks[direction] * edgeSpacing);

            if (e.source() == vn) {
                // Points at the source end go to the front
                double x1 = edges.offset(0.0, destination.span);
                app.geom.PointMath pt0 = graph.sourcePointOf(e);
                app.geom.PointMath alt1 = new app.geom.PointMath(x1, y);
                app.geom.PointMath alt0 = new app.geom.PointMath(x1, pt0.y);
                segments.addFirst(alt1);
                segments.addFirst(alt0);
            } else {
                // Points at the target end go to the back
                double x1 = edges.offset(0.0, destination.gap);
                app.geom.PointMath pt0 = graph.targetPointOf(e);
                app.geom.PointMath alt1 = new app.geom.PointMath(x1, y);
                app.geom.PointMath alt0 = new app.geom.PointMath(x1, pt0.y);
                segments.addLast(alt1);
                segments.addLast(alt0);
            }
            ln = ln.next();
        }
    }

    /**
     * Releases the helper data and disposes the node maps
     */
    void clearState() {
        // Only helper data is released. The collected edge list and the support nodes stay, so
        // hasSameLayerEdges is unaffected.
        edgeOffsets = null;
        edgeIds = edgeNames = null;
        edgeLabelData = null;
        edgeStyles = null;
        sourcePortSides = targetPortSides = null;
        comparator = null;
        if (supportInfo != null) {
            // Node maps created from the graph are handed back with disposeMap rather than just
            // dropped.
            graph.disposeMap(supportInfo);
            supportInfo = null;
        }
        if (flaggedNodes != null) {
            graph.disposeMap(flaggedNodes);
            flaggedNodes = null;
        }
    }

    public void setNodeSpacing(double d) {
        nodeSpacing = d;
    }

    /** Returns the graph of the given router. */
    static LayoutGraph graphOf(SameLayerEdgeRouter router) {
        // Gives same-package code access to the router's graph.
        return router.graph;
    }
}
