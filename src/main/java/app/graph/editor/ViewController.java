package app.graph.editor;

/**
 * Controls a view; it keeps its value as an attribute of the view's graph under dataKey.
 */
class ViewController {
	/**
	 * The class object is the attribute key, so it never equals a string key.
	 */
	static final Object dataKey = ViewController.class;
	final View view;
	private final Object value;

	ViewController(View view, Object value) {
		this.view = view;
		this.value = value;
	}

	static Object accessValue(ViewController controller) {
		return controller.value;
	}

	static Object lookupValue(app.graph.Graph graph) {
		return graph.getAttribute(dataKey);
	}
}
