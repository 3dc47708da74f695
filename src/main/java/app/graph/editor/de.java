package app.graph.editor;

/**
 * The layout policy of a node realizer configuration (old name a.e.de): lays out the node view
 * that a realizer draws when its configuration is set.
 */
public interface de {
	void layoutNode(Debug view);
}
