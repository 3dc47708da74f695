package app.graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a value per node; nodes without one give null, 0 and false.
 */
public class NodeMap implements app.base.DataProvider {
	private final Map values = new HashMap();

	public Object get(Object node) {
		return values.get(node);
	}

	public int getInt(Object node) {
		Object v = get(node);
		// Any Number is cut to an int; a value of another type throws ClassCastException.
		return v == null ? 0 : ((Number) v).intValue();
	}

	public boolean getBool(Object node) {
		Object v = get(node);
		// A value that is not a Boolean counts as false.
		return v instanceof Boolean && ((Boolean) v).booleanValue();
	}

	public void put(Object node, Object value) {
		values.put(node, value);
	}

	/** Forgets all values. */
	public void clear() {
		values.clear();
	}
}
