package app.graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a value per edge.
 */
public class EdgeMap implements app.base.DataProvider {
	/**
	 * An edge without a value gives null.
	 */
	private final Map values = new HashMap();

	public Object get(Object edge) {
		return values.get(edge);
	}

	public void put(Object edge, Object value) {
		values.put(edge, value);
	}
}
