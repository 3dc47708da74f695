package app.graph.editor;

import app.graph.Node2;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes a snap was taken from.
 */
class WinningEntry {
	final List<Node2> nodes = new ArrayList<Node2>();
}
