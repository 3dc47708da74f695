package app.option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The options of a dialog, in groups, by key. Changing a value updates which options are enabled.
 */
public class OptionSet {
	private final String prefix;
	/**
	 * LinkedHashMap keeps getOptions in insertion order. Adding an existing key replaces the
	 * option but keeps its first position.
	 */
	private final Map<String, Option> options = new LinkedHashMap<String, Option>();
	private final List<Runnable> listeners = new ArrayList<Runnable>();
	/**
	 * This is the group given to new options. It stays null until addGroup is called.
	 */
	private String group;

	public OptionSet(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	/** Later options belong to this group. */
	public void addGroup(String name) {
		group = name;
	}

	private <T extends Option> T add(T option) {
		options.put(option.key, option);
		return option;
	}

	public EnumOption addEnum(String key, String[] items, int selected) {
		return add(new EnumOption(key, group, items, selected));
	}

	public DoubleOption addDouble(String key, double value, double min, double max) {
		return add(new DoubleOption(key, group, value, min, max));
	}

	public Option addInt(String key, int value, int min, int max) {
		return add(new Option(key, group, Integer.valueOf(value), Integer.valueOf(min), Integer.valueOf(max)));
	}

	public Option addBool(String key, boolean value) {
		return add(new Option(key, group, Boolean.valueOf(value), null, null));
	}

	public Option getOption(String key) {
		Option o = options.get(key);
		if (o == null) {
			// Unknown keys throw instead of returning null, so every getter and set fails on a
			// missing key.
			throw new IllegalArgumentException("no option " + key);
		}
		return o;
	}

	public Collection<Option> getOptions() {
		return options.values();
	}

	/**
	 * Sets the option's value.
	 * @throws IllegalArgumentException if the option is disabled or the value is not one it takes
	 */
	public void set(String key, Object value) {
		Option o = getOption(key);
		// A disabled option cannot be set, even to its current value. When this throws, the value
		// is unchanged and no listener runs.
		if (!o.enabled || !o.accepts(value)) {
			throw new IllegalArgumentException(key + " does not take " + value);
		}
		o.value = value;
		// Listeners run in registration order after every accepted set, even when the new value
		// equals the old one.
		for (Runnable l : listeners) {
			l.run();
		}
	}

	void addChangeListener(Runnable l) {
		listeners.add(l);
		// The listener runs once right away, so the state it keeps matches the current values
		// before any set.
		l.run();
	}

	/** Sets the text a dialog shows for the option. */
	public void setLabel(String key, String label) {
		getOption(key).label = label;
	}

	public Object getValue(String key) {
		return getOption(key).value;
	}

	public boolean getBool(String key) {
		// Throws ClassCastException unless the option holds a Boolean.
		return ((Boolean) getValue(key)).booleanValue();
	}

	public int getInt(String key) {
		// Any Number works here. A double is truncated, e.g. 2.9 gives 2.
		return ((Number) getValue(key)).intValue();
	}

	public double getDouble(String key) {
		return ((Number) getValue(key)).doubleValue();
	}

	public String getString(String key) {
		// Never returns null: a null value gives the text "null".
		return String.valueOf(getValue(key));
	}
}
