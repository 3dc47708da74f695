package app.graph.editor;

import app.graph.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes a snap was taken from.
 */
class WinningEntry {
	/**
	 * Starts empty; the list allows the same node more than once.
	 */
	final List<Node> nodes = new ArrayList<Node>();
}
