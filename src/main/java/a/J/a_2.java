package a.J;

import java.util.ArrayList;

/**
 * A list of objects.
 */
public class a_2 extends ArrayList<Object> {
  /** A cursor over the entries. */
  public T cursor() {
    return new T(this);
  }
}
