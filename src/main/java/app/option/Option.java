package app.option;

/**
 * A named value of an option set, in a group, with an optional range, that may be disabled.
 */
public class Option {
	final String key;
	final String group;
	Object value;
	final Comparable min;
	final Comparable max;
	/**
	 * Options start enabled. A listener from OptionConstraints may switch this on every change.
	 */
	boolean enabled = true;
	String label;

	Option(String key, String group, Object value, Comparable min, Comparable max) {
		this.key = key;
		this.group = group;
		this.value = value;
		this.min = min;
		this.max = max;
	}

	public String getKey() {
		return key;
	}

	public String getGroup() {
		return group;
	}

	public Object getValue() {
		return value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The text a dialog shows for the option. */
	public String getLabel() {
		return label;
	}

	/** Whether the option can take the value. */
	boolean accepts(Object v) {
		// v must be an instance of the current value's class, so an Integer is refused by a Double
		// option.
		if (v == null || !value.getClass().isInstance(v)) {
			return false;
		}
		// Both bounds are inclusive: with min 0 and max 10, both 0 and 10 are accepted. A null
		// bound leaves that side open.
		return (min == null || min.compareTo(v) <= 0) && (max == null || max.compareTo(v) >= 0);
	}
}
