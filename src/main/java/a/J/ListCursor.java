package a.J;

import java.util.List;

/**
 * A cursor over the entries of a list.
 */
public class ListCursor {
  private final List<?> items;
  private int index;

  ListCursor(List<?> items) {
    // Keeps the list itself, not a copy: changes to it show during the walk.
    this.items = items;
  }

  /** Whether the cursor is on an entry. */
  public boolean ok() {
    return index < items.size();
  }

  /** The current entry. */
  public Object current() {
    return items.get(index);
  }

  /** Moves to the next entry. */
  public void next() {
    index++;
  }
}
