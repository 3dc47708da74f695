package app.graph.editor;

/**
 * An item of a view, possibly inside a parent item.
 */
public class Item {
	/**
	 * Fixed at construction; may be null.
	 */
	private final Item parent;
	/**
	 * New items start enabled.
	 */
	boolean enabled = true;

	public Item(Item parent) {
		this.parent = parent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Item getParent() {
		return parent;
	}
}
