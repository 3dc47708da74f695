package a.b.k;

/**
 * Data provider keys of layouts.
 */
public final class aj {
  private aj() {
  }

  /** Key of the provider that tells which nodes may be moved (getBool). */
  public static final Object an = "a.b.k.aj.an";
}
