package a.Z;

/**
 * Data provider helpers.
 */
public final class DataProviders {
  private DataProviders() {
  }

  /** A provider whose boolean is the negation of the given provider's. */
  public static a.J.DataProvider negate(final a.J.DataProvider provider) {
    return new DataProviderAdapter() {
      // Only getBool is negated; get and getInt keep the adapter's null and 0.
      public boolean getBool(Object key) {
        return !provider.getBool(key);
      }
    };
  }
}
