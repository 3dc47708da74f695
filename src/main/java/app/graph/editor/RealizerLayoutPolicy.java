package app.graph.editor;

/**
 * The layout policy of a node realizer configuration: lays out the node view
 * that a realizer draws when its configuration is set.
 */
public interface RealizerLayoutPolicy {
	void layoutNode(Debug view);
}
