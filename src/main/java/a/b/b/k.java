package a.b.b;

import java.util.HashMap;
import java.util.Map;

/**
 * A grid of columns and rows that nodes are assigned to. A graph carries it under {@link #KEY}.
 */
public class k {
  /** Key under which a graph holds its grid. */
  public static final Object KEY = "a.b.b.k.KEY";

  private final r[] columns;
  private final X[] rows;
  private final Map<a.J.Y, Object[]> cells = new HashMap<a.J.Y, Object[]>();

  public k(int rowCount, int columnCount) {
    rows = new X[rowCount];
    for (int i = 0; i < rowCount; i++) {
      rows[i] = new X(i);
    }
    columns = new r[columnCount];
    for (int i = 0; i < columnCount; i++) {
      columns[i] = new r(i);
    }
  }

  /** The grid of the graph, or null. */
  public static k getGrid(a.b.JS graph) {
    a.J.d p = graph.getDataProvider(KEY);
    return p == null ? null : (k) p.get(graph);
  }

  /** Lets the graph carry this grid. */
  public void attach(a.b.JS graph) {
    graph.addDataProvider(KEY, new a.Z.aV() {
      public Object get(Object key) {
        return k.this;
      }
    });
  }

  public r[] columns() {
    return columns.clone();
  }

  public X[] rows() {
    return rows.clone();
  }

  /** Puts the node into the cell of the given row and column. */
  public void assign(a.J.Y node, int row, int column) {
    cells.put(node, new Object[] {columns[column], rows[row]});
  }

  /** The column of the node, or null if it has no cell. */
  public r columnOf(a.J.Y node) {
    Object[] c = cells.get(node);
    return c == null ? null : (r) c[0];
  }

  /** The row of the node, or null if it has no cell. */
  public X rowOf(a.J.Y node) {
    Object[] c = cells.get(node);
    return c == null ? null : (X) c[1];
  }
}
