/*
 * Points the event at the target inherited from Action on flush, then stores the event's value in
 * the owner's cache.
 */
package app.graph.editor;

class ApplyAction extends Action {
	private final Cache cache;
	private final Event event;
	private final Owner owner;

	ApplyAction(Owner owner, Event event) {
		super(owner, event);
		this.owner = owner;
		this.event = event;
		this.cache = Owner.getCache(this.owner);
	}

	public void flush() {
		this.event.setTarget(this.target);
		this.cache.store(this.event.getValue());
	}
}
