package a.b.k;

/**
 * Data provider keys of layouts.
 */
public final class LayoutKeys {
  /**
   * No instances; the class only holds keys.
   */
  private LayoutKeys() {
  }

  /** Key of the provider that tells which nodes may be moved (getBool). */
  public static final Object MOVABLE_NODES_KEY = "a.b.k.aj.an";
}
