package app.graph.editor;

import java.util.Collection;

/**
 * Owns a cache and, optionally, the node views grouped in it.
 */
class Owner {
	private final Cache cache;
	Collection groups;

	Owner(Cache cache) {
		this.cache = cache;
	}

	/**
	 * Static accessor; a null owner throws NullPointerException.
	 */
	static Cache getCache(Owner owner) {
		return owner.cache;
	}
}
