/*
 * Keeps a registry of named node realizer configurations, each bundling seventeen optional
 * strategy objects keyed by their class. createConfig builds a config from a caller-filled map,
 * register stores it under its name, and lookup reads one strategy back by type. setConfig or
 * applyConfigFrom attaches a config to a realizer, after which applyConfig lets the resize policy
 * act and refreshes layout and view. The strategy classes are loaded by name on first use and
 * cached in static fields of ModelRegistry, which lookup and createConfig share.
 */
package app.graph.editor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class GenericNodeRealizerConfigs {
	/**
	 * Built with the name DEFAULT but never put into configs, so lookup and getConfig do not find
	 * it under that name unless a config is registered separately.
	 */
	private final NodeRealizerConfig defaultConfig;
	/**
	 * Maps each config name to its NodeRealizerConfig. It is package-visible, so other classes in
	 * the package can change it directly.
	 */
	Map configs;
	Set configNames;

	GenericNodeRealizerConfigs() {
		this.defaultConfig = new NodeRealizerConfig("DEFAULT");
		this.configs = new HashMap();
		// A read-only live view of the map's keys. Names added or removed later show up in it, but
		// callers cannot change the registry through it.
		this.configNames = Collections.unmodifiableSet(this.configs.keySet());
	}

	/**
	 * Returns a fresh empty map for callers to fill with strategy instances keyed by their Class
	 * objects before passing it to register.
	 */
	public Map createMap() {
		return new HashMap();
	}

	/**
	 * A name already present is replaced. Realizers holding the old config object keep it until
	 * setConfig is called again.
	 */
	public void register(String configName, Map instances) {
		NodeRealizerConfig config = createConfig(configName, instances);
		this.configs.put(configName, config);
	}

	/**
	 * Returns null when the name is unknown, when type is none of the strategy classes, or when
	 * the config holds no instance for it. Matching is by Class identity, so a subclass or related
	 * type passed as type finds nothing.
	 */
	public Object lookup(String configName, Class type) {
		NodeRealizerConfig config = (NodeRealizerConfig) this.configs.get(configName);
		if (config == null) {
			return null;
		}

		// Each check loads its class by name the first time and caches it in ModelRegistry, so
		// later calls only compare against the cached Class object.
		if (type == (ModelRegistry.labelModelSourceClass == null
				? (ModelRegistry.labelModelSourceClass = ModelRegistry
					.loadClass("a.e.RealizerLabelModelSource")) : ModelRegistry.labelModelSourceClass)) {
			return config.labelModelSource;
		}

		if (type == (ModelRegistry.labelPlacerClass == null
				? (ModelRegistry.labelPlacerClass = ModelRegistry
					.loadClass("a.e.RealizerLabelPlacer")) : ModelRegistry.labelPlacerClass)) {
			return config.labelPlacer;
		}

		if (type == (ModelRegistry.shapeFactoryClass == null
				? (ModelRegistry.shapeFactoryClass = ModelRegistry
					.loadClass("a.e.RealizerShapeFactory")) : ModelRegistry.shapeFactoryClass)) {
			return config.shapeFactory;
		}

		if (type == (ModelRegistry.colorPolicyClass == null
				? (ModelRegistry.colorPolicyClass = ModelRegistry
					.loadClass("a.e.RealizerColorPolicy")) : ModelRegistry.colorPolicyClass)) {
			return config.colorPolicy;
		}

		if (type == (ModelRegistry.stylePolicyClass == null
				? (ModelRegistry.stylePolicyClass = ModelRegistry
					.loadClass("a.e.RealizerStylePolicy")) : ModelRegistry.stylePolicyClass)) {
			return config.stylePolicy;
		}

		if (type == (ModelRegistry.hitTesterClass == null
				? (ModelRegistry.hitTesterClass = ModelRegistry
					.loadClass("a.e.RealizerHitTester")) : ModelRegistry.hitTesterClass)) {
			return config.hitTester;
		}

		if (type == (ModelRegistry.sizePolicyClass == null
				? (ModelRegistry.sizePolicyClass = ModelRegistry
					.loadClass("a.e.RealizerSizePolicy")) : ModelRegistry.sizePolicyClass)) {
			return config.sizePolicy;
		}

		if (type == (ModelRegistry.arrowPolicyClass == null
				? (ModelRegistry.arrowPolicyClass = ModelRegistry
					.loadClass("a.e.RealizerArrowPolicy")) : ModelRegistry.arrowPolicyClass)) {
			return config.arrowPolicy;
		}

		if (type == (ModelRegistry.outlineModelClass == null
				? (ModelRegistry.outlineModelClass = ModelRegistry
					.loadClass("a.e.RealizerOutlineModel")) : ModelRegistry.outlineModelClass)) {
			return config.outlineModel;
		}

		if (type == (ModelRegistry.nodePlacerClass == null
				? (ModelRegistry.nodePlacerClass = ModelRegistry
					.loadClass("a.e.RealizerNodePlacer")) : ModelRegistry.nodePlacerClass)) {
			return config.nodePlacer;
		}

		if (type == (ModelRegistry.decoratorClass == null
				? (ModelRegistry.decoratorClass = ModelRegistry
					.loadClass("a.e.RealizerDecorator")) : ModelRegistry.decoratorClass)) {
			return config.decorator;
		}

		if (type == (ModelRegistry.treeRendererClass == null
				? (ModelRegistry.treeRendererClass = ModelRegistry
					.loadClass("a.e.J.RealizerTreeRenderer")) : ModelRegistry.treeRendererClass)) {
			return config.treeRenderer;
		}

		if (type == (ModelRegistry.layoutPolicyClass == null
				? (ModelRegistry.layoutPolicyClass = ModelRegistry
					.loadClass("a.e.RealizerLayoutPolicy")) : ModelRegistry.layoutPolicyClass)) {
			return config.layoutPolicy;
		}

		if (type == (ModelRegistry.resizePolicyClass == null
				? (ModelRegistry.resizePolicyClass = ModelRegistry
					.loadClass("a.e.RealizerResizePolicy")) : ModelRegistry.resizePolicyClass)) {
			return config.resizePolicy;
		}

		if (type == (ModelRegistry.contentModelClass == null
				? (ModelRegistry.contentModelClass = ModelRegistry
					.loadClass("a.e.RealizerContentModel")) : ModelRegistry.contentModelClass)) {
			return config.contentModel;
		}

		if (type == (ModelRegistry.clipPolicyClass == null
				? (ModelRegistry.clipPolicyClass = ModelRegistry
					.loadClass("a.e.RealizerClipPolicy")) : ModelRegistry.clipPolicyClass)) {
			return config.clipPolicy;
		}

		if (type == (ModelRegistry.selectionModelClass == null
				? (ModelRegistry.selectionModelClass = ModelRegistry
					.loadClass("a.e.RealizerSelectionModel")) : ModelRegistry.selectionModelClass)) {
			return config.selectionModel;
		}

		// Reached when type matches none of the strategy classes.
		return null;
	}

	NodeRealizerConfig getDefaultConfig() {
		return this.defaultConfig;
	}

	/**
	 * Unlike lookup, an unknown name is an error here: it throws IllegalArgumentException quoting
	 * the name instead of returning null.
	 */
	NodeRealizerConfig getConfig(String configName) {
		NodeRealizerConfig config = (NodeRealizerConfig) this.configs
			.get(configName);
		if (config == null) {
			throw new IllegalArgumentException(
					"Given configuration for GenericNodeRealizer does not exist: \""
							+ configName + "\"");
		} else {
			return config;
		}
	}

	/**
	 * An unknown name throws before realizer is touched. Setting the same config object again does
	 * not reapply it.
	 */
	public void setConfig(ModelRegistry realizer, String configName) {
		NodeRealizerConfig config = this.getConfig(configName);
		if (realizer.config != config) {
			realizer.config = config;
			applyConfig(realizer);
		}
	}

	/**
	 * Returns the same unmodifiable key view every time, not a snapshot.
	 */
	public Set getConfigNames() {
		return this.configNames;
	}

	/**
	 * Only drops the name from the registry. A realizer already set to this config keeps its own
	 * reference to it.
	 */
	public void removeConfig(String configName) {
		this.configs.remove(configName);
	}

	/**
	 * The resize policy runs only when present. The layout and view refreshes always follow, in
	 * that order.
	 */
	static void applyConfig(ModelRegistry realizer) {
		RealizerResizePolicy resize = realizer.config.resizePolicy;
		if (resize != null) {
			resize.apply(realizer);
		}

		realizer.refreshLayout();
		realizer.refreshView();
	}

	/**
	 * Builds a new config that is never registered and applies it unconditionally. There is no
	 * identity check as in setConfig, so each call rebuilds and reapplies.
	 */
	static void applyConfigFrom(ModelRegistry realizer, String configName,
			Map instances) {
		realizer.config = createConfig(configName, instances);
		applyConfig(realizer);
	}

	/**
	 * Copies one entry per strategy class out of instances. A class without an entry leaves that
	 * field null, and a value of the wrong type throws ClassCastException. For example, a map
	 * holding only a RealizerShapeFactory under its class yields a config with shapeFactory set
	 * and every other strategy null.
	 */
	private static NodeRealizerConfig createConfig(String name, Map instances) {
		NodeRealizerConfig config = new NodeRealizerConfig(name);
		config.labelModelSource = (RealizerLabelModelSource) instances.get(
				ModelRegistry.labelModelSourceClass == null
						? (ModelRegistry.labelModelSourceClass = ModelRegistry
							.loadClass("a.e.RealizerLabelModelSource"))
						: ModelRegistry.labelModelSourceClass);
		config.labelPlacer = (RealizerLabelPlacer) instances.get(
				ModelRegistry.labelPlacerClass == null ? (ModelRegistry.labelPlacerClass = ModelRegistry
					.loadClass("a.e.RealizerLabelPlacer")) : ModelRegistry.labelPlacerClass);
		config.shapeFactory = (RealizerShapeFactory) instances.get(
				ModelRegistry.shapeFactoryClass == null
						? (ModelRegistry.shapeFactoryClass = ModelRegistry
							.loadClass("a.e.RealizerShapeFactory"))
						: ModelRegistry.shapeFactoryClass);
		config.colorPolicy = (RealizerColorPolicy) instances.get(
				ModelRegistry.colorPolicyClass == null
						? (ModelRegistry.colorPolicyClass = ModelRegistry
							.loadClass("a.e.RealizerColorPolicy"))
						: ModelRegistry.colorPolicyClass);
		config.stylePolicy = (RealizerStylePolicy) instances.get(
				ModelRegistry.stylePolicyClass == null
						? (ModelRegistry.stylePolicyClass = ModelRegistry
							.loadClass("a.e.RealizerStylePolicy"))
						: ModelRegistry.stylePolicyClass);
		config.hitTester = (RealizerHitTester) instances.get(
				ModelRegistry.hitTesterClass == null
						? (ModelRegistry.hitTesterClass = ModelRegistry
							.loadClass("a.e.RealizerHitTester"))
						: ModelRegistry.hitTesterClass);
		config.sizePolicy = (RealizerSizePolicy) instances.get(
				ModelRegistry.sizePolicyClass == null
						? (ModelRegistry.sizePolicyClass = ModelRegistry
							.loadClass("a.e.RealizerSizePolicy"))
						: ModelRegistry.sizePolicyClass);
		config.arrowPolicy = (RealizerArrowPolicy) instances.get(
				ModelRegistry.arrowPolicyClass == null
						? (ModelRegistry.arrowPolicyClass = ModelRegistry
							.loadClass("a.e.RealizerArrowPolicy"))
						: ModelRegistry.arrowPolicyClass);
		config.outlineModel = (RealizerOutlineModel) instances.get(
				ModelRegistry.outlineModelClass == null
						? (ModelRegistry.outlineModelClass = ModelRegistry
							.loadClass("a.e.RealizerOutlineModel"))
						: ModelRegistry.outlineModelClass);
		config.nodePlacer = (RealizerNodePlacer) instances.get(
				ModelRegistry.nodePlacerClass == null
						? (ModelRegistry.nodePlacerClass = ModelRegistry
							.loadClass("a.e.RealizerNodePlacer"))
						: ModelRegistry.nodePlacerClass);
		config.decorator = (RealizerDecorator) instances.get(
				ModelRegistry.decoratorClass == null
						? (ModelRegistry.decoratorClass = ModelRegistry
							.loadClass("a.e.RealizerDecorator"))
						: ModelRegistry.decoratorClass);
		config.treeRenderer = ((app.graph.editor.J.RealizerTreeRenderer) instances
			.get(ModelRegistry.treeRendererClass == null ? (ModelRegistry.treeRendererClass = ModelRegistry
				.loadClass("a.e.J.RealizerTreeRenderer"))
					: ModelRegistry.treeRendererClass));
		config.layoutPolicy = (RealizerLayoutPolicy) instances
			.get(ModelRegistry.layoutPolicyClass == null
					? (ModelRegistry.layoutPolicyClass = ModelRegistry
						.loadClass("a.e.RealizerLayoutPolicy"))
					: ModelRegistry.layoutPolicyClass);
		config.resizePolicy = (RealizerResizePolicy) instances
			.get(ModelRegistry.resizePolicyClass == null
					? (ModelRegistry.resizePolicyClass = ModelRegistry
						.loadClass("a.e.RealizerResizePolicy"))
					: ModelRegistry.resizePolicyClass);
		config.contentModel = (RealizerContentModel) instances
			.get(ModelRegistry.contentModelClass == null
					? (ModelRegistry.contentModelClass = ModelRegistry
						.loadClass("a.e.RealizerContentModel"))
					: ModelRegistry.contentModelClass);
		config.clipPolicy = (RealizerClipPolicy) instances.get(
				ModelRegistry.clipPolicyClass == null
						? (ModelRegistry.clipPolicyClass = ModelRegistry
							.loadClass("a.e.RealizerClipPolicy"))
						: ModelRegistry.clipPolicyClass);
		config.selectionModel = (RealizerSelectionModel) instances
			.get(ModelRegistry.selectionModelClass == null
					? (ModelRegistry.selectionModelClass = ModelRegistry
						.loadClass("a.e.RealizerSelectionModel"))
					: ModelRegistry.selectionModelClass);
		return config;
	}
}
