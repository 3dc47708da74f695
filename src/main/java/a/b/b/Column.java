package a.b.b;

/**
 * A column of a partition grid.
 */
public class Column extends GridLine {
  /**
   * Package-private; PartitionGrid makes the columns with their indices.
   */
  Column(int index) {
    super(index);
  }
}
