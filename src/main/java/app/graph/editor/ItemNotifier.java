package app.graph.editor;

/**
 * Passes added and removed notifications for an item on to the owner's groups.
 */
class ItemNotifier implements ItemObserver
{
	private final Debug item;
	private final Owner owner;

	ItemNotifier(Owner owner_, Debug item_)
	{
		owner = owner_;
		item = item_;
	}

	/**
	 * Both notifications do nothing while the owner has no groups, and such items are not added
	 * later.
	 */
	public void notifyAdded()
	{
		if (owner.groups != null)
		{
			owner.groups.add(item);
		}
	}

	public void notifyRemoved()
	{
		if (owner.groups != null)
		{
			owner.groups.remove(item);
		}
	}
}
