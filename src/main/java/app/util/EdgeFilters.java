package app.util;

import app.graph.Edge;

import java.util.Collection;

/**
 * Filters of edges by their end nodes.
 */
public final class EdgeFilters {
	private EdgeFilters() {
	}

	/** Accepts the edges whose source is one of the nodes. */
	public static Filter sourceEdges(final Collection nodes) {
		return new Filter() {
			public boolean accept(Object o) {
				// Non-edges are rejected before nodes is read. Membership follows the collection's
				// own contains.
				return o instanceof Edge && nodes.contains(((Edge) o).source());
			}
		};
	}

	/** Accepts the edges whose target is one of the nodes. */
	public static Filter targetEdges(final Collection nodes) {
		return new Filter() {
			public boolean accept(Object o) {
				return o instanceof Edge && nodes.contains(((Edge) o).target());
			}
		};
	}
}
