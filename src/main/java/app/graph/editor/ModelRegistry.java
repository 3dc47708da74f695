package app.graph.editor;

/**
 * A node realizer that takes its parts from a named configuration. The static fields cache the
 * part interfaces, which are looked up by name.
 * It also puts port placements on a node box: the box is set by setBounds, and builders made here
 * turn placements into points on it. Its context is the node view it draws, if it draws one.
 */
public class ModelRegistry {
	final Object context;
	double x;
	double y;
	double width;
	double height;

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

	public ModelRegistry() {
		this(null);
	}

	public ModelRegistry(Object context) {
		this.context = context;
		// Every registry starts with the shared default configuration.
		config = getInstance().getDefaultConfig();
	}

	/** The one registry of named configurations. */
	public static synchronized GenericNodeRealizerConfigs getInstance() {
		// Created lazily; synchronization makes concurrent first calls create only one registry.
		if (configs == null) {
			configs = new GenericNodeRealizerConfigs();
		}
		return configs;
	}

	/** The old package name a.e is app.graph.editor now. */
	static Class loadClass(String name) {
		try {
			// Only a leading a.e. prefix is replaced. For example, a.e.JQ becomes
			// app.graph.editor.JQ and other names pass unchanged.
			return Class.forName(name.replaceFirst("^a\\.e\\.", "app.graph.editor."));
		} catch (ClassNotFoundException e) {
			// A missing class becomes an Error, so callers need not handle a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/** The configuration's layout policy lays the node view out again. */
	void refreshLayout() {
		// Does nothing without a node view context or a layout policy.
		if (context instanceof Debug && config.layoutPolicy != null) {
			config.layoutPolicy.layoutNode((Debug) context);
		}
	}

	/** Repaints the views that show the node view's graph. */
	void refreshView() {
		Object graph = context instanceof Debug ? ((Debug) context).getNode().getGroup() : null;
		if (graph instanceof Cache) {
			for (Object view : ((Cache) graph).views) {
				((View) view).repaint();
			}
		}
	}

	/** A builder of points on this registry's box. */
	public RouteBuilder createBuilder(int mode) {
		return new RouteBuilder(this, null);
	}

	/** A node view that this realizer draws takes the box too. */
	public void setBounds(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		if (context instanceof Debug) {
			((Debug) context).setBounds(x, y, width, height);
		}
	}
}
