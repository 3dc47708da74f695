package app.graph.editor;

import app.graph.DataProvider;
import app.graph.Node;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The selected nodes and edges of a graph, kept with the graph.
 */
public final class Selections {
	/**
	 * The selection set is stored as a graph attribute under this string.
	 */
	private static final Object KEY = "app.graph.editor.Selections";

	private Selections() {
	}

	private static Set items(Cache g) {
		Set s = (Set) g.getAttribute(KEY);
		if (s == null) {
			// LinkedHashSet keeps insertion order, which selected relies on. Selecting an item
			// again keeps its first position.
			s = new LinkedHashSet();
			g.setAttribute(KEY, s);
		}
		return s;
	}

	public static void setSelected(Cache g, Object item, boolean selected) {
		if (selected) {
			items(g).add(item);
		} else {
			items(g).remove(item);
		}
	}

	/** The selected items of the kind, in the order they were selected. */
	static List selected(Cache g, Class kind) {
		List result = new ArrayList();
		for (Object o : items(g)) {
			if (kind.isInstance(o)) {
				result.add(o);
			}
		}
		return result;
	}

	public static List selectedNodes(Cache g) {
		return selected(g, Node.class);
	}

	/** Gives Boolean.TRUE for the nodes selected now, FALSE for the others. */
	public static DataProvider createNodeSelectionProvider(final Cache g) {
		return new DataProvider() {
			public Object get(Object node) {
				// The selection is read on every call, so the provider follows later changes.
				return Boolean.valueOf(node instanceof Node && items(g).contains(node));
			}
		};
	}
}
