package app.tree.model;

/**
 * A group in the node tree: a graph (the root group) or the group of one group node.
 */
public interface GroupNode {
	ChildCursor getChildren();
}
