package a.b.b;

/**
 * A row of a partition grid.
 */
public class X extends GridLine {
  X(int index) {
    super(index);
  }
}
