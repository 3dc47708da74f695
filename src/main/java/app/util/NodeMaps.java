package app.util;

import app.graph.Node;
import app.graph.NodeMap;

/**
 * Node maps backed by arrays indexed by node index.
 */
public final class NodeMaps {
	private NodeMaps() {
	}

	public static NodeMap wrap(final Node[] values) {
		return new NodeMap() {
			public Object get(Object node) {
				// The node's index must lie within the array, or an ArrayIndexOutOfBoundsException
				// is thrown.
				return values[((Node) node).index()];
			}

			public void put(Object node, Object value) {
				// A value that is not a Node throws ClassCastException.
				values[((Node) node).index()] = (Node) value;
			}
		};
	}

	public static NodeMap wrap(final int[] values) {
		return new NodeMap() {
			public Object get(Object node) {
				return Integer.valueOf(values[((Node) node).index()]);
			}

			public void put(Object node, Object value) {
				// Any Number is cut to its int value, so 2.7 is stored as 2. A null value throws.
				values[((Node) node).index()] = ((Number) value).intValue();
			}
		};
	}
}
