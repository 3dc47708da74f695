package app.graph.editor;

import app.graph.layout.NodeSize;

/**
 * Holds the size a node is drawn at.
 */
public class NodeRealizer {
	private final NodeSize size;

	public NodeRealizer(NodeSize size) {
		this.size = size;
	}

	public NodeSize getSize() {
		return size;
	}
}
