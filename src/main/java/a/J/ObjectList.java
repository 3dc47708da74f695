package a.J;

import java.util.ArrayList;

/**
 * A list of objects.
 */
public class ObjectList extends ArrayList<Object> {
  /** A cursor over the entries. */
  public ListCursor cursor() {
    // The cursor reads this list live, so edits show up mid-walk.
    return new ListCursor(this);
  }
}
