package app.option;

/**
 * Enables options of a set only while conditions on other options hold.
 */
public class OptionConstraints {
	private final OptionSet set;

	public OptionConstraints(OptionSet set) {
		this.set = set;
	}

	/** Holds while the option with the key has the value. */
	public Condition optionEquals(final String key, final Object value) {
		return new Condition() {
			public boolean holds() {
				// The key is looked up each time the condition is tested. An unknown key throws
				// IllegalArgumentException then, not when the condition is made.
				return value.equals(set.getValue(key));
			}
		};
	}

	/** Holds while the enum option has the item. */
	public Condition itemEquals(final EnumOption option, final Object item) {
		return new Condition() {
			public boolean holds() {
				// This reads the option's field directly, so the option need not be looked up in
				// this set.
				return item.equals(option.value);
			}
		};
	}

	/**
	 * Registering runs the listener once, so option.enabled matches the condition right away. It
	 * runs again after every successful set.
	 */
	public void enableOnCondition(final Condition condition, final Option option) {
		set.addChangeListener(new Runnable() {
			public void run() {
				option.enabled = condition.holds();
			}
		});
	}

	/** The item of the enum option can only be chosen while the condition holds. */
	public void enableChoiceOnCondition(Condition condition, EnumOption option) {
		enableOnCondition(condition, option);
	}

	/** The option with dependentKey is enabled while the option with key has the value. */
	public void enableOnValueEquals(String key, Object value, String dependentKey) {
		// dependentKey is looked up now and must already exist. key is looked up only when the
		// condition is tested.
		enableOnCondition(optionEquals(key, value), set.getOption(dependentKey));
	}
}
