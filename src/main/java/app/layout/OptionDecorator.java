package app.layout;

import app.option.Option;
import app.option.OptionSet;

/**
 * Gives the options of a set the texts a dialog shows: "PREFERRED_CHILD_WEDGE" becomes
 * "Preferred child wedge".
 */
final class OptionDecorator {
	private OptionDecorator() {
	}

	/**
	 * Changes the labels of the given set in place and returns that same set.
	 */
	static OptionSet decorate(OptionSet set) {
		for (Option o : set.getOptions()) {
			String words = o.getKey().replace('_', ' ').toLowerCase();
			set.setLabel(o.getKey(), Character.toUpperCase(words.charAt(0)) + words.substring(1));
		}
		return set;
	}
}
