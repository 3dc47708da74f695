package app.layout;

import app.graph.DataMap;
import app.util.Filter;

/**
 * A data map that only takes values for the keys its filter accepts.
 */
class RestrictedDataMap implements DataMap {
	private final DataMap map;
	private final Filter filter;

	RestrictedDataMap(DataMap map, Filter filter) {
		this.map = map;
		this.filter = filter;
	}

	public Object get(Object key) {
		return map.get(key);
	}

	/**
	 * Values for rejected keys are dropped without notice; get still reads every key of the
	 * wrapped map.
	 */
	public void set(Object key, Object value) {
		if (filter.accept(key)) {
			map.set(key, value);
		}
	}
}
