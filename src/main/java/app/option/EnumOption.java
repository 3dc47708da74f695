package app.option;

import java.util.Arrays;
import java.util.List;

/**
 * An option whose value is one of a list of items.
 */
public class EnumOption extends Option {
	private final List<String> items;

	EnumOption(String key, String group, String[] items, int selected) {
		// selected must index items. An index out of range throws before the list is stored.
		super(key, group, items[selected], null, null);
		// The array is copied, so later changes to the caller's array leave the allowed items
		// unchanged.
		this.items = Arrays.asList(items.clone());
	}

	public List<String> getItems() {
		return items;
	}

	boolean accepts(Object v) {
		return items.contains(v);
	}
}
