package app.graph.editor;

/**
 * An edit of an owner's cache through an edge view, done by flush.
 */
abstract class Action {
	Object target;

	/**
	 * Neither argument is stored.
	 */
	Action(Owner owner, Event event) {
	}

	abstract void flush();
}
