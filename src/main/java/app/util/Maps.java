package app.util;

import app.graph.DataMap;

import java.util.Map;

/**
 * Data maps over plain maps.
 */
public final class Maps {
	private Maps() {
	}

	public static DataMap createDataMap(final Map<Object, Object> map) {
		// Reads and writes go straight to the given map, so changes show on both sides.
		return new DataMap() {
			public Object get(Object key) {
				return map.get(key);
			}

			public void set(Object key, Object value) {
				map.put(key, value);
			}
		};
	}
}
