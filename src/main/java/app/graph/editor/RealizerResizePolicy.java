package app.graph.editor;

/**
 * The resize policy of a node realizer configuration: applied to a realizer when its configuration is set.
 */
public interface RealizerResizePolicy {
	void apply(ModelRegistry realizer);
}
