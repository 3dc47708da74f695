package app.graph.editor;

/**
 * A named set of node realizer parts, one per part interface.
 */
class NodeRealizerConfig {
	final String name;
	/**
	 * Each part stays null until set; a null layoutPolicy makes ModelRegistry.refreshLayout do
	 * nothing.
	 */
	RealizerLabelModelSource labelModelSource;
	RealizerLabelPlacer labelPlacer;
	RealizerShapeFactory shapeFactory;
	RealizerColorPolicy colorPolicy;
	RealizerStylePolicy stylePolicy;
	RealizerHitTester hitTester;
	RealizerSizePolicy sizePolicy;
	RealizerArrowPolicy arrowPolicy;
	RealizerOutlineModel outlineModel;
	RealizerNodePlacer nodePlacer;
	RealizerDecorator decorator;
	app.graph.editor.J.RealizerTreeRenderer treeRenderer;
	RealizerLayoutPolicy layoutPolicy;
	RealizerResizePolicy resizePolicy;
	RealizerContentModel contentModel;
	RealizerClipPolicy clipPolicy;
	RealizerSelectionModel selectionModel;

	NodeRealizerConfig(String name) {
		this.name = name;
	}
}
