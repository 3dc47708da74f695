package a.b.b;

/**
 * A column of a partition grid.
 */
public class r extends GridLine {
  r(int index) {
    super(index);
  }
}
