package a.b.b;

/**
 * A row of a partition grid.
 */
public class Row extends GridLine {
  /**
   * Package-private; PartitionGrid makes the rows with their indices.
   */
  Row(int index) {
    super(index);
  }
}
