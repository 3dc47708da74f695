package app.option;

/**
 * A test of the values of an option set.
 */
public abstract class Condition {
	public abstract boolean holds();

	/** Holds when both this and the other condition hold. */
	public Condition and(final Condition other) {
		final Condition self = this;
		return new Condition() {
			public boolean holds() {
				// Short-circuits, so other is not tested while this condition fails. Both are read
				// again on every call, so the result follows later value changes.
				return self.holds() && other.holds();
			}
		};
	}
}
