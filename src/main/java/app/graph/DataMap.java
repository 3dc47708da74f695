package app.graph;

/**
 * A data provider whose values can be set.
 */
public interface DataMap extends DataProvider {
	/**
	 * Later get calls with the key return this value.
	 */
	void set(Object key, Object value);
}
