package a.Z;

/**
 * Data provider helpers.
 */
public final class aP {
  private aP() {
  }

  /** A provider whose boolean is the negation of the given provider's. */
  public static a.J.d negate(final a.J.d provider) {
    return new aV() {
      public boolean getBool(Object key) {
        return !provider.getBool(key);
      }
    };
  }
}
