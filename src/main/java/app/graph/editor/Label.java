package app.graph.editor;

import java.util.HashMap;

/**
 * A label with a configuration and a layout. The static fields cache the configuration part
 * interfaces, which are looked up by their old names.
 */
public class Label {
	static Class hzClass;
	static Class fpClass;
	static Class ekClass;
	static Class kClass;
	static Class jqClass;
	/**
	 * Every Label that has not been given its own configuration shares this one.
	 */
	private static final Configuration DEFAULT = new Configuration(new HashMap(), new HashMap(), "DEFAULT");

	Configuration configuration = DEFAULT;
	final LabelLayout layout;

	public Label(LabelLayout layout) {
		this.layout = layout;
	}

	Configuration getDefaultConfiguration() {
		return DEFAULT;
	}

	/** Sizes the layout again. */
	void updateLayout() {
		layout.recalculate();
	}

	/** Marks the size as out of date. */
	void invalidate() {
		layout.sizeInvalid = true;
	}

	static Class classForName(String name) {
		// Names under the old a.e package resolve to app.graph.editor.
		return ModelRegistry.loadClass(name);
	}
}
