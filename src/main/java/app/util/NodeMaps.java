package app.util;

import app.graph.Node2;
import app.graph.NodeMap;

/**
 * Node maps backed by arrays indexed by node index.
 */
public final class NodeMaps {
	private NodeMaps() {
	}

	public static NodeMap wrap(final Node2[] values) {
		return new NodeMap() {
			public Object get(Object node) {
				return values[((Node2) node).index()];
			}

			public void put(Object node, Object value) {
				values[((Node2) node).index()] = (Node2) value;
			}
		};
	}

	public static NodeMap wrap(final int[] values) {
		return new NodeMap() {
			public Object get(Object node) {
				return Integer.valueOf(values[((Node2) node).index()]);
			}

			public void put(Object node, Object value) {
				values[((Node2) node).index()] = ((Number) value).intValue();
			}
		};
	}
}
