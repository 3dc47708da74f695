package app.graph.editor;

/**
 * A node realizer that takes its parts from a named configuration. The static fields cache the
 * part interfaces, which are looked up by their old names.
 */
public class ModelRegistry {
	static Class labelModelSourceClass;
	static Class labelPlacerClass;
	static Class shapeFactoryClass;
	static Class colorPolicyClass;
	static Class stylePolicyClass;
	static Class hitTesterClass;
	static Class sizePolicyClass;
	static Class arrowPolicyClass;
	static Class outlineModelClass;
	static Class nodePlacerClass;
	static Class decoratorClass;
	static Class treeRendererClass;
	static Class layoutPolicyClass;
	static Class resizePolicyClass;
	static Class contentModelClass;
	static Class clipPolicyClass;
	static Class selectionModelClass;
	private static GenericNodeRealizerConfigs configs;

	NodeRealizerConfig config;
	int layoutCount;
	int viewCount;

	public ModelRegistry() {
		config = getInstance().getDefaultConfig();
	}

	/** The one registry of named configurations. */
	public static synchronized GenericNodeRealizerConfigs getInstance() {
		if (configs == null) {
			configs = new GenericNodeRealizerConfigs();
		}
		return configs;
	}

	/** The old package name a.e is app.graph.editor now. */
	static Class loadClass(String name) {
		try {
			return Class.forName(name.replaceFirst("^a\\.e\\.", "app.graph.editor."));
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** Counts the layout passes the configuration asked for. */
	void refreshLayout() {
		layoutCount++;
	}

	/** Counts the repaints the configuration asked for. */
	void refreshView() {
		viewCount++;
	}
}
