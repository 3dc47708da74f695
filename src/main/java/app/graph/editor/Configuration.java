package app.graph.editor;

import java.util.Map;

/**
 * A named label configuration: one part per part interface, and the parameters shared by the
 * configurations of one registry.
 */
class Configuration {
	final String name;
	final Map parameters;
	final Object hzValue;
	final Object fpValue;
	final Object ekValue;
	final Object kValue;
	final Object jqValue;

	/**
	 * Each part is looked up by its interface class, and a missing part leaves the field null.
	 * parameters is kept as passed, not copied.
	 */
	Configuration(Map values, Map parameters, String name) {
		this.name = name;
		this.parameters = parameters;
		hzValue = values.get(hZ.class);
		fpValue = values.get(FP.class);
		ekValue = values.get(EK.class);
		kValue = values.get(k.class);
		jqValue = values.get(JQ.class);
	}
}
