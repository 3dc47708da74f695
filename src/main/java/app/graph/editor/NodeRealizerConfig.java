package app.graph.editor;

/**
 * A named set of node realizer parts, one per part interface.
 */
class NodeRealizerConfig {
	final String name;
	e4 labelModelSource;
	I labelPlacer;
	ZM shapeFactory;
	Ec colorPolicy;
	Jf stylePolicy;
	Er hitTester;
	eZ sizePolicy;
	dE arrowPolicy;
	XH outlineModel;
	eo nodePlacer;
	Z5 decorator;
	app.graph.editor.J.P treeRenderer;
	de layoutPolicy;
	d8 resizePolicy;
	K contentModel;
	FF clipPolicy;
	Jc selectionModel;

	NodeRealizerConfig(String name) {
		this.name = name;
	}
}
