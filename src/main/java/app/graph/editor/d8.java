package app.graph.editor;

/**
 * The resize policy of a node realizer configuration (old name a.e.d8): applied to a realizer when its configuration is set.
 */
public interface d8 {
	void apply(ModelRegistry realizer);
}
