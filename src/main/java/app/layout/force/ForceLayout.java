package app.layout.force;

import a.J.ObjectList;

import java.util.HashMap;
import java.util.Map;

/**
 * Arranges the nodes of a graph within the columns and rows of its grid.
 */
public class ForceLayout {
  private static final double EPSILON = 1E-6;

  private ForceLayout() {
  }

  /**
   * Fits the nodes of the given graph into the columns and rows of its grid.
   * @param graph the layout graph, that is modified by this method
   * @param fromSketch whether the relaxed placement of the nodes selected by the graph's data is tried
   * @param portSelection passed to the layout stage that runs before and after the placement; the stage
   * only runs if this is not null
   * @param nodeDimensions optional node sizes used for the relaxed placement
   */
  public static void runLayout(a.b.LayoutGraph graph, boolean fromSketch, a.b.N.PortAssigner portSelection, a.J.DataProvider nodeDimensions) {
    // The graph is left unchanged when this lookup returns null; even the port stage does not run.
    if(a.b.b.PartitionGrid.getGrid(graph) == null) {
          return;
    }

    a.b.N.PortAssignmentStage portStage = new a.b.N.PortAssignmentStage(null, portSelection);
    portStage.setCoreEnabled(false);
    // The port stage runs before placement only when a port selection is given. The relaxed path
    // below runs it a second time.
    if(portSelection != null) {
      portStage.doLayout(graph);
    }

    // Every return from here on calls nodeBox.restore() first, so any new exit path must do the same.
    a.b.N.FixedNodeKeeper nodeBox = new a.b.N.FixedNodeKeeper(graph);

    GridInfo grid = new GridInfo(graph, nodeBox);

    // A grid with nothing to place needs no solving.
    if(grid.isEmpty()) {
      nodeBox.restore();
      return;
    }

    PlacementContext context = new PlacementContext(graph, nodeBox, grid);
    // The first attempt takes all nodes into account and uses the lines' own sizes. If it
    // succeeds, nodes are neither nudged nor packed.
    if(tryPlace(context, null, true, false, null)) {
      nodeBox.restore();
      return;
    }
    // or try to find a "relaxed" placement
    a.J.DataProvider movableNodes = graph.getDataProvider(a.b.k.LayoutKeys.MOVABLE_NODES_KEY);

    // The relaxed path is taken only when fromSketch is set and the graph carries a node
    // selection. Otherwise control falls through to cluster packing.
    if(fromSketch && movableNodes != null) {
      a.J.DataProvider fixedNodes = a.Z.DataProviders.negate(movableNodes);
      // A second try with the NodeBoxFilter and nodeDimensions is made only after the first
      // relaxed try fails. Its result is not checked: nudging runs either way.
      boolean constraintsNeeded = !tryPlace(context, fixedNodes, false, true, null);
      if(constraintsNeeded) {
        tryPlace(context, new NodeBoxFilter(nodeBox,
          movableNodes), false, true, nodeDimensions);
      }
      // Node sizes are passed to nudging only when the second try was made, so nudging measures
      // nodes the same way that try did.
      nudgeNodes(context, movableNodes, constraintsNeeded ? nodeDimensions : null);
      if(portSelection == null) {
        nodeBox.restore();
        return;
      }
      portStage.doLayout(graph);
      nodeBox.restore();
      return;
    }

    // group the nodes by grid cell, size the grid lines to fit the groups
    // and move each group into its cell
    ObjectList clusters = collectClusters(context);
    packPositions(context, clusters);

    // Each group moves by the offset from its box center to its cell center. A box centered at x
    // 10 in a cell centered at x 40 moves by 30.
    for(a.J.ListCursor it = clusters.cursor(); it.ok(); it.next()) {
      ClusterBox nodeGroup = (ClusterBox) it.current();
      a.F.Point nodeCenter = centerOf(nodeGroup);
      a.b.LayoutTool.moveNodes(graph, nodeGroup.getNodes().nodes(),
        nodeCenter.getX() - nodeGroup.getCenterX(), nodeCenter.getY() -
          nodeGroup
            .getCenterY());
    }
    nodeBox.restore();
  }

  private static void packPositions(PlacementContext context, ObjectList clusters) {
    GridInfo grid = context.getGridInfo();
    GridLine[] columns = grid.getColumns();
    GridLine[] rows = grid.getRows();
    double[]
      columnSizes = new double[columns.length];
    double[]
      rowSizes = new double[rows.length];

    for(int i = 0; i < rows.length; i++) {
      rowSizes[i] = rows[i].getSize();
    }

    for(int i = 0; i < columns.length; i++) {
      columnSizes[i] = columns[i].getSize();
    }

    for(a.J.ListCursor groupStartCell = clusters.cursor();
        groupStartCell.ok(); groupStartCell.next()) {
      ClusterBox
        nodeGroup = (ClusterBox) groupStartCell.current();

      // Columns are indexed by getColumnIndex() and rows by getRowIndex(). A line can grow to fit
      // its largest group but never shrinks.
      int index = nodeGroup.getColumnIndex();
      columnSizes[index] = Math.max(columnSizes[index], nodeGroup.getWidth());
      index = nodeGroup.getRowIndex();
      rowSizes[index] = Math.max(rowSizes[index], nodeGroup.getHeight());
    }

    // Positions are running sums of the sizes that come before. Sizes 20, 30, 10 give positions 0,
    // 20, 50.
    for(int i = 0; i < columnSizes.length; i++) {
      columns[i].setSize(columnSizes[i]);
      if(i == 0) {
        columns[i].setPosition(0);
      } else {
        columns[i].setPosition(columns[i - 1].getPosition() + columnSizes[i - 1]);
      }
    }

    for(int i = 0; i < rowSizes.length; i++) {
      rows[i].setSize(rowSizes[i]);
      if(i == 0) {
        rows[0].setPosition(0);
      }
      else {
        rows[i].setPosition(rows[i - 1].getPosition() + rowSizes[i - 1]);
      }
    }
  }

  /**
   * Returns the center of the grid cell of the given <code>ClusterBox</code>.
   */
  private static a.F.Point centerOf(ClusterBox box) {
    GridCell
      cell = box.getCell();
    a.b.b.Column column = cell.getColumn();
    a.b.b.Row row = cell.getRow();

    return new a.F.Point(column.getPosition() +
      column.getSize() / 2, row.getPosition() + row.getSize() / 2);
  }


  /**
   * Places the columns and then the rows of the grid, unless they are already valid.
   *
   * @param context        the placement context
   * @param nodeFilter     filter for the nodes taken into account, or null for all nodes
   * @param considerSize   passed to the grid check and to the solver
   * @param allowNegOffset whether the larger of a line's size and minimum size is used
   * @param nodeDimensions optional node sizes for the node extents
   * @return whether both the columns and the rows could be placed
   */
  private static boolean tryPlace(PlacementContext context, a.J.DataProvider nodeFilter, boolean considerSize, boolean allowNegOffset, a.J.DataProvider
                                    nodeDimensions) {
    a.b.LayoutGraph graph = context.getGraph();
    GridInfo grid = context.getGridInfo();

    // An axis whose lines are already valid is kept as is. Rows are tried even when columns fail,
    // so both axes may change before false is returned.
    boolean ok = grid.areColumnsValid(considerSize);

    if(!ok) {
      ok =
        solveConstraints(grid.getColumns(), new ColumnExtent(context, nodeDimensions), graph, nodeFilter, considerSize, allowNegOffset);
    }
    boolean ok2 = grid.areRowsValid(considerSize);

    if(!ok2) {
      ok2 =
        solveConstraints(grid.getRows(), new RowExtent(context, nodeDimensions), graph, nodeFilter, considerSize, allowNegOffset);
    }
    return ok && ok2;
  }

  /**
   * Computes the positions and sizes of the given grid lines from the extents
   * of the accepted nodes by building a network and solving it.
   *
   * @param dims           the grid lines to place
   * @param valueExtent    the extent of the nodes along the lines' axis
   * @param graph          the graph
   * @param nodeFilter     filter for the nodes taken into account, or null for all nodes
   * @param considerSize   whether the line sizes are put directly on the line edges
   * @param allowNegOffset whether the larger of a line's size and minimum size is used
   * @return false if no node was accepted, the node ranges are out of order or the
   * solution does not satisfy all edges; true otherwise
   */
  private static boolean solveConstraints(GridLine[] dims, NodeExtent
                                                      valueExtent, a.b.LayoutGraph graph, a.J.DataProvider
                                            nodeFilter, boolean considerSize, boolean allowNegOffset) {
    double[] min = new double[dims.length];
    double[] max = new double[dims.length];
    boolean nonEmpty = false;
    // MAX and -MAX mark a line that no accepted node falls in. Later steps test min[i] <
    // Double.MAX_VALUE to find the lines that hold nodes.
    for(int i = 0; i < dims.length; i++) {
      min[i] = Double.MAX_VALUE;
      max[i] = -Double.MAX_VALUE;
    }
    for(a.J.NodeCursor nit = graph.nodes(); nit.ok();) {
      a.J.Node n = nit.node();
      if(nodeFilter == null || nodeFilter.getBool(n)) {
        // getIndex must lie in 0 to dims.length - 1.
        int i = valueExtent.getIndex(n);
        min[i] = Math.min(min[i], valueExtent.getMin(n));
        max[i] = Math.max(max[i], valueExtent.getMax(n));
        nonEmpty = true;
      }
      nit.next();
    }
    // No accepted node means false, and no line is changed.
    if(!nonEmpty) {
      return false;
    }
    // the node ranges of the lines (from the second on) must not overlap
    double last = -Double.MAX_VALUE;
    // Occupied lines must hold node ranges in increasing order, each min at least the previous
    // occupied max. Ranges [0,50] then [40,90] fail, because 40 < 50.
    for(int i = 1; i < dims.length; i++) {
      if(min[i] < Double.MAX_VALUE) {
        if(last > min[i]) {
          return false;
        }
        last = max[i];
      }
    }

    a.J.Graph grid = new a.J.Graph();
    a.J.EdgeMap cost = a.Z.Maps.createEdgeMap();
    a.J.EdgeMap supplies = a.Z.Maps.createEdgeMap();

    // totalSupply starts at 1 and adds the value of every side edge. It later goes on each edge
    // leaving posVertex. For example, side edges of 13 and 4 give 18.
    int totalSupply = 1;

    // posVertex is the common reference vertex. Results are read as differences from its value.
    a.J.Node posVertex = grid.createNode();
    a.J.Node last_vertex = posVertex;
    a.J.Node curr_vertex = grid.createNode();

    // The line vertices form one chain. Edge i runs from the start of line i to its end, and the
    // next line starts where this one ends.
    a.J.Edge[] solution_edge = new a.J.Edge[dims.length];
    for(int i = 0; i < dims.length; i++) {
      GridLine dim = dims[i];
      last_vertex = curr_vertex;
      curr_vertex = grid.createNode();

      solution_edge[i] = grid.createEdge(last_vertex, curr_vertex);


      // Sizes are rounded up: 12.3 becomes 13. With allowNegOffset the larger of size and minimum
      // size is used.
      int mindist = (int) Math.ceil(allowNegOffset ? Math.max(dim.getSize(),
        dim.getMinimumSize()) : dim.getSize());

      // With considerSize the size goes straight onto the line edge. Otherwise it goes onto a side
      // edge from the line start, tied back by a value-1 edge from the line end.
      if(considerSize) {
        cost.setInt(solution_edge[i], mindist);
      }
      else {
        a.J.Node middle_vertex = grid.createNode();
        a.J.Edge middle_edge = grid.createEdge(last_vertex, middle_vertex);
        cost.setInt(middle_edge, mindist);
        totalSupply = totalSupply + cost.getInt(middle_edge);

        supplies.setInt(grid.createEdge(curr_vertex, middle_vertex), 1);
      }

      // Only occupied lines are anchored to posVertex. The edge direction follows the sign of the
      // bound. A min of 12.6 gives 12, a max of 40.2 gives 41.
      if(min[i] < Double.MAX_VALUE) {
        a.J.Node middle_vertex = grid.createNode();
        cost.setInt(min[i] >= 0.0 ? grid.createEdge(posVertex, middle_vertex) : grid.createEdge(middle_vertex, posVertex),
          (int) Math.floor(Math.abs(min[i])));

        a.J.Edge neg_edge = grid.createEdge(last_vertex, middle_vertex);
        if(considerSize) {

          cost.setInt(neg_edge, (int) Math.ceil(dim.getLeadingInset()));
        }
        else {
          a.J.Node
            middle_vertex2 = grid.createNode();
          a.J.Edge edge = grid.createEdge(last_vertex, middle_vertex2);
          cost.setInt(edge, (int) Math.ceil(dim.getLeadingInset()));
          totalSupply = totalSupply + cost.getInt(edge);
          supplies.setInt(grid.createEdge(middle_vertex,
            middle_vertex2), 1);
        }



        middle_vertex = grid.createNode();
        cost.setInt(max[i] >= 0.0 ? grid.createEdge(posVertex, middle_vertex) : grid.createEdge(middle_vertex, posVertex),
          (int) Math.ceil(Math.abs(max[i])));

        neg_edge = grid.createEdge(middle_vertex, curr_vertex);
        if(considerSize) {
          cost.setInt(neg_edge, (int) Math.ceil(dim.getTrailingInset()));
        }
        else {
          a.J.Node
            middle_vertex2 = grid.createNode();
          a.J.Edge edge = grid.createEdge(middle_vertex, middle_vertex2);
          cost.setInt(edge, (int) Math.ceil(dim.getTrailingInset()));
          totalSupply = totalSupply + cost.getInt(edge);
          supplies.setInt(grid.createEdge(curr_vertex,
            middle_vertex2), 1);
        }
      }
    }

    // An infeasible network returns false before any line is changed.
    boolean infeasible = a.h.NetworkChecks.hasCycle(grid);

    if(infeasible) {
      return false;
    }
    else {
      for(a.J.EdgeCursor outedgesIt = posVertex.outEdges();
          outedgesIt.ok(); ) {
        a.J.Edge outedge = outedgesIt.edge();
        supplies.setInt(outedge, totalSupply);
        outedgesIt.next();
      }

      a.J.NodeMap nodeValues = a.Z.Maps.createNodeMap();
      a.h.NetworkSimplex.solve(grid, nodeValues, supplies, cost);
      for(a.J.EdgeCursor outedgesIt = posVertex.outEdges();
          outedgesIt.ok();) {
        a.J.Edge outedge = outedgesIt.edge();
        // Every anchor edge must be met exactly, or false is returned. Lines are written only
        // after all checks pass.
        if(!isSatisfied(outedge, nodeValues, cost)) {
          return false;
        }
        outedgesIt.next();
      }
      // Position and size come from the line edge's end values, relative to posVertex. Ends at 30
      // and 75 with posVertex at 10 give position 20 and size 45.
      int startPos = nodeValues.getInt(posVertex);

      for(int i = 0; i < dims.length; i++) {
        GridLine dim = dims[i];
        a.J.Edge segment = solution_edge[i];
        int distance = nodeValues.getInt(segment.source()) - startPos;

        dim.setPosition(distance);


        int endDistance = nodeValues.getInt(segment.target()) - startPos;
        dim.setSize(endDistance - distance);
      }
      return true;
    }
  }

  /**
   * Whether the edge's value equals the difference of the values of its target and source.
   */
  private static boolean isSatisfied(a.J.Edge edge, a.J.DataProvider nodeValues, a.J.DataProvider edgeValues) {
    return edgeValues.getInt(edge) == nodeValues.getInt(edge.target()) - nodeValues.getInt(edge.source());
  }

  /**
   * Returns the bounds of the node, using the size stored for it if there is one.
   */
  private static a.F.Rectangle boundsOf(a.J.Node node, a.b.LayoutGraph graph, a.J.DataProvider nodeDimensions) {
    // A stored size replaces the node's bounds but keeps its center. Center (100,50) with size
    // 40x20 gives bounds (80,40,40,20).
    a.F.Size fixdim = nodeDimensions == null ? null : (a.F.Size) nodeDimensions.get(node);
    if(fixdim == null) {
      return graph.getBounds(node);
    } else {
      a.F.Point unfixPosition = graph.getCenter(node);
      return new a.F.Rectangle(
        unfixPosition.getX() - fixdim.getWidth()/2,
        unfixPosition.getY() - fixdim.getHeight()/2,
        fixdim.getWidth(),
        fixdim.getHeight());
    }
  }

  /**
   * Nudges the accepted nodes into their grid cells
   * so that they lie within them.
   */
  private static void nudgeNodes(PlacementContext context, a.J.DataProvider nodeFilter, a.J.DataProvider nodeDimensions) {
    a.b.LayoutGraph graph = context.getGraph();
    a.b.N.FixedNodeKeeper nodeBox = context.getNodeBox();
    GridInfo grid = context.getGridInfo();
    a.F.Rectangle defaultCell = grid.getDefaultCellBounds();

    //neuplazieren aller knoten in ihre zugehoerigen zellen
    for(a.J.NodeCursor vlit = graph.nodes();
        vlit.ok(); vlit.next()) {
      a.J.Node v = vlit.node();
      // Nodes for which nodeBox.isFixed returns true are never moved.
      if(!nodeBox.isFixed(v) && (nodeFilter == null || nodeFilter.getBool(v))) {
        a.F.Rectangle bounds = boundsOf(v, graph, nodeDimensions);
        a.F.Rectangle currCell = grid.getCellBounds(v);
        // A node with no cell falls back to the default cell. If that is null too, the node stays
        // where it is.
        if(currCell == null) {
          currCell = defaultCell;
        }
        if(currCell != null && !(currCell.contains(bounds)
        )) {
          double w = bounds.getWidth();
          double h = bounds.getHeight();
          double x = bounds.getX() + w/2;
          double y = bounds.getY() + h/2;

          // Each axis is handled on its own. A node wider than its cell is centered in it.
          // Otherwise it is aligned to the cell start or end on the side it sticks out. A cell
          // spanning 0 to 100 with a node at 90 of width 20 gives center 90.
          if(currCell.getWidth() < bounds.getWidth()) {
            x = currCell.getX() + currCell.getWidth()/2;
          } else if(currCell.getX() > bounds.getX()) {
            x = currCell.getX() + w/2;
          } else if(currCell.getX() + currCell.getWidth() < bounds.getX() + bounds.getWidth()) {
            x = currCell.getX() + currCell.getWidth() - w/2;
          }

          if(currCell.getHeight() < bounds.getHeight()) {
            y = currCell.getY() + currCell.getHeight()/2;
          } else if(currCell.getY() > bounds.getY()) {
            y = currCell.getY() + h/2;
          } else if(currCell.getY() + currCell.getHeight() < bounds.getY() + bounds.getHeight()) {
            y = currCell.getY() + currCell.getHeight() - h/2;
          }

          graph.setCenter(v, x, y);
        }
      }
    }
  }

  /**
   * Groups the nodes of the graph by their grid cell.
   */
  private static ObjectList collectClusters(PlacementContext context) {
    GridInfo grid = context.getGridInfo();
    a.b.LayoutGraph graph = context.getGraph();
    ObjectList collectedGroups =
      new ObjectList();
    // Groups are keyed by GridCell in a HashMap, so grouping relies on GridCell equality. Groups
    // come out in the order their first node is seen.
    Map groupMap = new HashMap();
    for (a.J.NodeCursor vit = graph
        .nodes(); vit.ok(); vit.next()) {
      a.J.Node n = vit.node();
      GridCell nodeGroup = grid
          .getCell(n);
      ClusterBox
        collectedGroup = (ClusterBox) groupMap.get(nodeGroup);
      if (collectedGroup == null) {
        collectedGroup = new ClusterBox(nodeGroup, graph);
        groupMap.put(nodeGroup, collectedGroup);
        collectedGroups.add(collectedGroup);
      }
      collectedGroup.addNode(n);
    }
    return collectedGroups;
  }


}
