package app.graph.editor;

import app.base.Edge;
import app.geom.PointMath;

import java.util.HashMap;
import java.util.Map;

/**
 * A port group that the ends of edges of a view graph share, with the placement of its port; or,
 * made by a ModelRegistry, a builder that turns the placement added last into a point on the
 * registry's box.
 */
public class RouteBuilder {
	private static final Object GROUPS_KEY = "app.graph.editor.RouteBuilder.GROUPS";

	private final ModelRegistry registry;
	private final PortSegment segment;
	private PortSegment added;

	RouteBuilder(ModelRegistry registry, PortSegment segment) {
		this.registry = registry;
		this.segment = segment;
	}

	/** A port group with the given placement. */
	public RouteBuilder(PortSegment segment) {
		// A group made here has no registry, so build applies only to builders made with one.
		this(null, segment);
	}

	/** Puts the source (or target) end of the edge of the view graph into this port group. */
	public void assign(ViewState graph, Edge edge, boolean atSource) {
		Map groups = (Map) graph.getAttribute(GROUPS_KEY);
		if (groups == null) {
			groups = new HashMap();
			graph.setAttribute(GROUPS_KEY, groups);
		}
		// The key is a two-element list, so a new list with the same edge and end finds the entry.
		// A later assign for the same end replaces the earlier group.
		groups.put(java.util.Arrays.asList(edge, Boolean.valueOf(atSource)), this);
	}

	/** The port group of the source (or target) end of the edge, or null. */
	public static RouteBuilder find(ViewState graph, Edge edge, boolean atSource) {
		// A null graph, or a graph with no assignments yet, gives null.
		Map groups = graph == null ? null : (Map) graph.getAttribute(GROUPS_KEY);
		return groups == null ? null
				: (RouteBuilder) groups.get(java.util.Arrays.asList(edge, Boolean.valueOf(atSource)));
	}

	/** The port placement of this group. */
	public PortSegment segment() {
		return segment;
	}

	public void add(PortSegment placement) {
		added = placement;
	}

	/** The point of the placement added last, relative to the center of the registry's box. */
	public static PointMath build(RouteBuilder builder) {
		PortSegment p = builder.added;
		// Cleared after reading, so each add serves one build; a second build without an add fails
		// on the null placement.
		builder.added = null;
		return p.getModel().pointOf(builder.registry, p);
	}
}
