package app.graph.editor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registry of named node realizer configurations, each holding one instance per supported model
 * type.
 */
public final class GenericNodeRealizerConfigs {
	private final NodeRealizerConfig defaultConfig;
	Map configs;
	Set configNames;

	GenericNodeRealizerConfigs() {
		// The default config is never put in configs, so getConfigNames, lookup and getConfig do
		// not see it.
		this.defaultConfig = new NodeRealizerConfig("DEFAULT");
		this.configs = new HashMap();
		// Live read-only view of the keys: register and removeConfig show through, callers cannot
		// modify it.
		this.configNames = Collections.unmodifiableSet(this.configs.keySet());
	}

	/**
	 * Returns a new empty map each call, for collecting instances keyed by model class.
	 */
	public Map createMap() {
		return new HashMap();
	}

	/**
	 * An existing config of the same name is replaced. Instances are read once, so later changes
	 * to the map are not seen.
	 */
	public void register(String configName, Map instances) {
		NodeRealizerConfig config = createConfig(configName, instances);
		this.configs.put(configName, config);
	}

	/**
	 * Returns null for an unknown name or a type not listed below. Classes are compared by
	 * identity, so a subclass never matches.
	 */
	public Object lookup(String configName, Class type) {
		NodeRealizerConfig config = (NodeRealizerConfig) this.configs.get(configName);
		if (config == null) {
			return null;
		}

		// Each class is loaded on first use and kept in a static field of ModelRegistry for later
		// calls.
		if (type == (ModelRegistry.labelModelSourceClass == null
				? (ModelRegistry.labelModelSourceClass = ModelRegistry
					.loadClass("a.e.e4")) : ModelRegistry.labelModelSourceClass)) {
			return config.labelModelSource;
		}

		if (type == (ModelRegistry.labelPlacerClass == null
				? (ModelRegistry.labelPlacerClass = ModelRegistry
					.loadClass("a.e.I")) : ModelRegistry.labelPlacerClass)) {
			return config.labelPlacer;
		}

		if (type == (ModelRegistry.shapeFactoryClass == null
				? (ModelRegistry.shapeFactoryClass = ModelRegistry
					.loadClass("a.e.ZM")) : ModelRegistry.shapeFactoryClass)) {
			return config.shapeFactory;
		}

		if (type == (ModelRegistry.colorPolicyClass == null
				? (ModelRegistry.colorPolicyClass = ModelRegistry
					.loadClass("a.e.Ec")) : ModelRegistry.colorPolicyClass)) {
			return config.colorPolicy;
		}

		if (type == (ModelRegistry.stylePolicyClass == null
				? (ModelRegistry.stylePolicyClass = ModelRegistry
					.loadClass("a.e.Jf")) : ModelRegistry.stylePolicyClass)) {
			return config.stylePolicy;
		}

		if (type == (ModelRegistry.hitTesterClass == null
				? (ModelRegistry.hitTesterClass = ModelRegistry
					.loadClass("a.e.Er")) : ModelRegistry.hitTesterClass)) {
			return config.hitTester;
		}

		if (type == (ModelRegistry.sizePolicyClass == null
				? (ModelRegistry.sizePolicyClass = ModelRegistry
					.loadClass("a.e.eZ")) : ModelRegistry.sizePolicyClass)) {
			return config.sizePolicy;
		}

		if (type == (ModelRegistry.arrowPolicyClass == null
				? (ModelRegistry.arrowPolicyClass = ModelRegistry
					.loadClass("a.e.dE")) : ModelRegistry.arrowPolicyClass)) {
			return config.arrowPolicy;
		}

		if (type == (ModelRegistry.outlineModelClass == null
				? (ModelRegistry.outlineModelClass = ModelRegistry
					.loadClass("a.e.XH")) : ModelRegistry.outlineModelClass)) {
			return config.outlineModel;
		}

		if (type == (ModelRegistry.nodePlacerClass == null
				? (ModelRegistry.nodePlacerClass = ModelRegistry
					.loadClass("a.e.eo")) : ModelRegistry.nodePlacerClass)) {
			return config.nodePlacer;
		}

		if (type == (ModelRegistry.decoratorClass == null
				? (ModelRegistry.decoratorClass = ModelRegistry
					.loadClass("a.e.Z5")) : ModelRegistry.decoratorClass)) {
			return config.decorator;
		}

		if (type == (ModelRegistry.treeRendererClass == null
				? (ModelRegistry.treeRendererClass = ModelRegistry
					.loadClass("a.e.J.P")) : ModelRegistry.treeRendererClass)) {
			return config.treeRenderer;
		}

		if (type == (ModelRegistry.layoutPolicyClass == null
				? (ModelRegistry.layoutPolicyClass = ModelRegistry
					.loadClass("a.e.de")) : ModelRegistry.layoutPolicyClass)) {
			return config.layoutPolicy;
		}

		if (type == (ModelRegistry.resizePolicyClass == null
				? (ModelRegistry.resizePolicyClass = ModelRegistry
					.loadClass("a.e.d8")) : ModelRegistry.resizePolicyClass)) {
			return config.resizePolicy;
		}

		if (type == (ModelRegistry.contentModelClass == null
				? (ModelRegistry.contentModelClass = ModelRegistry
					.loadClass("a.e.K")) : ModelRegistry.contentModelClass)) {
			return config.contentModel;
		}

		if (type == (ModelRegistry.clipPolicyClass == null
				? (ModelRegistry.clipPolicyClass = ModelRegistry
					.loadClass("a.e.FF")) : ModelRegistry.clipPolicyClass)) {
			return config.clipPolicy;
		}

		if (type == (ModelRegistry.selectionModelClass == null
				? (ModelRegistry.selectionModelClass = ModelRegistry
					.loadClass("a.e.Jc")) : ModelRegistry.selectionModelClass)) {
			return config.selectionModel;
		}

		// None of the known model classes matched the requested type.
		return null;
	}

	NodeRealizerConfig getDefaultConfig() {
		return this.defaultConfig;
	}

	/**
	 * Throws IllegalArgumentException naming the missing config instead of returning null.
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
	 * An unknown name throws before models is touched. Setting the same config object again does
	 * not reapply it.
	 */
	public void setConfig(ModelRegistry models, String configName) {
		NodeRealizerConfig config = this.getConfig(configName);
		if (models.config != config) {
			models.config = config;
			applyConfig(models);
		}
	}

	public Set getConfigNames() {
		return this.configNames;
	}

	public void removeConfig(String configName) {
		// Registries that already hold this config keep using it.
		this.configs.remove(configName);
	}

	/**
	 * The resize policy runs before layout and view are refreshed, so both see the new size.
	 */
	static void applyConfig(ModelRegistry models) {
		d8 resize = models.config.resizePolicy;
		if (resize != null) {
			resize.apply(models);
		}

		models.refreshLayout();
		models.refreshView();
	}

	/**
	 * The config is not registered and is always applied, even if its content matches the current
	 * one.
	 */
	static void applyConfigFrom(ModelRegistry models, String configName,
			Map instances) {
		models.config = createConfig(configName, instances);
		applyConfig(models);
	}

	/**
	 * Each field is looked up by its class key. A missing key leaves the field null; a value of
	 * another type throws ClassCastException.
	 */
	private static NodeRealizerConfig createConfig(String name, Map instances) {
		NodeRealizerConfig config = new NodeRealizerConfig(name);
		config.labelModelSource = (e4) instances.get(
				ModelRegistry.labelModelSourceClass == null
						? (ModelRegistry.labelModelSourceClass = ModelRegistry
							.loadClass("a.e.e4"))
						: ModelRegistry.labelModelSourceClass);
		config.labelPlacer = (I) instances.get(
				ModelRegistry.labelPlacerClass == null ? (ModelRegistry.labelPlacerClass = ModelRegistry
					.loadClass("a.e.I")) : ModelRegistry.labelPlacerClass);
		config.shapeFactory = (ZM) instances.get(
				ModelRegistry.shapeFactoryClass == null
						? (ModelRegistry.shapeFactoryClass = ModelRegistry
							.loadClass("a.e.ZM"))
						: ModelRegistry.shapeFactoryClass);
		config.colorPolicy = (Ec) instances.get(
				ModelRegistry.colorPolicyClass == null
						? (ModelRegistry.colorPolicyClass = ModelRegistry
							.loadClass("a.e.Ec"))
						: ModelRegistry.colorPolicyClass);
		config.stylePolicy = (Jf) instances.get(
				ModelRegistry.stylePolicyClass == null
						? (ModelRegistry.stylePolicyClass = ModelRegistry
							.loadClass("a.e.Jf"))
						: ModelRegistry.stylePolicyClass);
		config.hitTester = (Er) instances.get(
				ModelRegistry.hitTesterClass == null
						? (ModelRegistry.hitTesterClass = ModelRegistry
							.loadClass("a.e.Er"))
						: ModelRegistry.hitTesterClass);
		config.sizePolicy = (eZ) instances.get(
				ModelRegistry.sizePolicyClass == null
						? (ModelRegistry.sizePolicyClass = ModelRegistry
							.loadClass("a.e.eZ"))
						: ModelRegistry.sizePolicyClass);
		config.arrowPolicy = (dE) instances.get(
				ModelRegistry.arrowPolicyClass == null
						? (ModelRegistry.arrowPolicyClass = ModelRegistry
							.loadClass("a.e.dE"))
						: ModelRegistry.arrowPolicyClass);
		config.outlineModel = (XH) instances.get(
				ModelRegistry.outlineModelClass == null
						? (ModelRegistry.outlineModelClass = ModelRegistry
							.loadClass("a.e.XH"))
						: ModelRegistry.outlineModelClass);
		config.nodePlacer = (eo) instances.get(
				ModelRegistry.nodePlacerClass == null
						? (ModelRegistry.nodePlacerClass = ModelRegistry
							.loadClass("a.e.eo"))
						: ModelRegistry.nodePlacerClass);
		config.decorator = (Z5) instances.get(
				ModelRegistry.decoratorClass == null
						? (ModelRegistry.decoratorClass = ModelRegistry
							.loadClass("a.e.Z5"))
						: ModelRegistry.decoratorClass);
		config.treeRenderer = ((app.graph.editor.J.P) instances
			.get(ModelRegistry.treeRendererClass == null ? (ModelRegistry.treeRendererClass = ModelRegistry
				.loadClass("a.e.J.P"))
					: ModelRegistry.treeRendererClass));
		config.layoutPolicy = (de) instances
			.get(ModelRegistry.layoutPolicyClass == null
					? (ModelRegistry.layoutPolicyClass = ModelRegistry
						.loadClass("a.e.de"))
					: ModelRegistry.layoutPolicyClass);
		config.resizePolicy = (d8) instances
			.get(ModelRegistry.resizePolicyClass == null
					? (ModelRegistry.resizePolicyClass = ModelRegistry
						.loadClass("a.e.d8"))
					: ModelRegistry.resizePolicyClass);
		config.contentModel = (K) instances
			.get(ModelRegistry.contentModelClass == null
					? (ModelRegistry.contentModelClass = ModelRegistry
						.loadClass("a.e.K"))
					: ModelRegistry.contentModelClass);
		config.clipPolicy = (FF) instances.get(
				ModelRegistry.clipPolicyClass == null
						? (ModelRegistry.clipPolicyClass = ModelRegistry
							.loadClass("a.e.FF"))
						: ModelRegistry.clipPolicyClass);
		config.selectionModel = (Jc) instances
			.get(ModelRegistry.selectionModelClass == null
					? (ModelRegistry.selectionModelClass = ModelRegistry
						.loadClass("a.e.Jc"))
					: ModelRegistry.selectionModelClass);
		return config;
	}
}
