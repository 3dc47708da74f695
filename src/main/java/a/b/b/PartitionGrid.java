package a.b.b;

import java.util.HashMap;
import java.util.Map;

/**
 * A grid of columns and rows that nodes are assigned to. A graph carries it under {@link #KEY}.
 */
public class PartitionGrid {
  /** Key under which a graph holds its grid. */
  public static final Object KEY = "a.b.b.k.KEY";

  private final Column[] columns;
  private final Row[] rows;
  /**
   * Each value holds the node's column at index 0 and its row at index 1.
   */
  private final Map<a.J.Node, Object[]> cells = new HashMap<a.J.Node, Object[]>();

  public PartitionGrid(int rowCount, int columnCount) {
    rows = new Row[rowCount];
    for (int i = 0; i < rowCount; i++) {
      rows[i] = new Row(i);
    }
    columns = new Column[columnCount];
    for (int i = 0; i < columnCount; i++) {
      columns[i] = new Column(i);
    }
  }

  /** The grid of the graph, or null. */
  public static PartitionGrid getGrid(a.b.LayoutGraph graph) {
    a.J.DataProvider p = graph.getDataProvider(KEY);
    // The grid's provider ignores the key, so passing the graph is only to satisfy get.
    return p == null ? null : (PartitionGrid) p.get(graph);
  }

  /** Lets the graph carry this grid. */
  public void attach(a.b.LayoutGraph graph) {
    graph.addDataProvider(KEY, new a.Z.DataProviderAdapter() {
      // Gives this grid for any key.
      public Object get(Object key) {
        return PartitionGrid.this;
      }
    });
  }

  public Column[] columns() {
    // Copies the array so callers cannot swap lines; the lines themselves are shared and mutable.
    return columns.clone();
  }

  public Row[] rows() {
    return rows.clone();
  }

  /** Puts the node into the cell of the given row and column. */
  public void assign(a.J.Node node, int row, int column) {
    // An out-of-range row or column throws ArrayIndexOutOfBoundsException; assigning again moves
    // the node.
    cells.put(node, new Object[] {columns[column], rows[row]});
  }

  /** The column of the node, or null if it has no cell. */
  public Column columnOf(a.J.Node node) {
    Object[] c = cells.get(node);
    return c == null ? null : (Column) c[0];
  }

  /** The row of the node, or null if it has no cell. */
  public Row rowOf(a.J.Node node) {
    Object[] c = cells.get(node);
    return c == null ? null : (Row) c[1];
  }
}
