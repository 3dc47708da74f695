/*
 * Layout stage that runs the core layout, then recomputes edge end points from route builders
 * found on the original edges, which it reaches through the label data provider. When placing is
 * on, placeLabels sets source and target points one edge at a time, and only for ends that the
 * endpoint providers mark. When placing is off, routeEdges groups edges by the builder found at
 * each end and gives the edges of a group its shared point. Each pass reuses one ModelRegistry and
 * RouteBuilder, and sets the registry bounds to the relevant node before each build.
 */
package app.graph.editor;

import java.util.HashMap;
import java.util.Iterator;

import app.base.DataProvider;
import app.base.Edge;
import app.base.EdgeCursor;
import app.geom.PointMath;
import app.layout.EdgeLayout;
import app.layout.EndpointKeys;
import app.layout.LayoutGraph;
import app.layout.LayoutStage;
import app.layout.NodeLayout;

/**
 * Layout stage that updates the source and target points of the edges
 * from the edges of the original graph.
 */
final class LabelEdgeLayout extends LayoutStage
{
	private final EdgeLabeler owner;

	private LabelEdgeLayout(EdgeLabeler owner_)
	{
		owner = owner_;
	}

	public boolean canLayout(LayoutGraph g)
	{
		return canLayoutCore(g);
	}

	public void doLayout(LayoutGraph g)
	{
		// The core layout runs first, so the node and edge layouts hold their coordinates before
		// end points are derived from them.
		doLayoutCore(g);
		if (owner.isPlacing())
		{
			placeLabels(g);
			if (!Debug.active) return;
		}
		routeEdges(g);
	}

	private void placeLabels(LayoutGraph g)
	{
		final boolean b = Debug.active;

		DataProvider labels = g.getDataProvider(EdgeLabeler.labelKey);
		DataProvider start = g.getDataProvider(EndpointKeys.SOURCE_KEY);
		DataProvider end = g.getDataProvider(EndpointKeys.TARGET_KEY);

		// Nothing happens without the label provider or when there are no edges; at least one edge
		// is needed because firstEdge() supplies the root below.
		if (labels != null
				&& g.edgeCount() > 0)
		{
			// The root view state is looked up once, from the original of the first edge, and then
			// used for every edge.
			ViewState root = (ViewState)((Edge)labels.get(
				g.firstEdge())).getGraph();
			ModelRegistry reg = new ModelRegistry(EdgeLabeler.newLabelContext());
			RouteBuilder builder = reg.createBuilder(0);

			for (EdgeCursor c = g.edges(); c.ok(); c.next())
			{
				Edge e = c.edge();
				Edge label = (Edge)labels.get(e);
				// True is paired here with the source side and false further down with the target
				// side.
				RouteBuilder eb = RouteBuilder.find(root, label, true);
				PointMath p;
				if (eb != null
						&& EdgeLabeler.isMarked(start, e))
				{
					NodeLayout n = g.getNodeLayout(e.source());
					// The registry bounds are set to the source node's box before building, so the
					// built point is computed against that node.
					reg.setBounds(n.getX(), n.getY(), n.getWidth(), n.getHeight());
					builder.add(eb.segment());
					p = RouteBuilder.build(builder);
					EdgeLayout oe = g.getEdgeLayout(e);
					// The point is written only when it differs from the current source point.
					if (!p.equals(oe.getSourcePoint()))
					{
						oe.setSourcePoint(p);
					}
				}
				eb = RouteBuilder.find(root, label, false);
				if (eb != null
						&& EdgeLabeler.isMarked(end, e))
				{
					NodeLayout n = g.getNodeLayout(e.target());
					reg.setBounds(n.getX(), n.getY(), n.getWidth(), n.getHeight());
					builder.add(eb.segment());
					p = RouteBuilder.build(builder);
					EdgeLayout oe = g.getEdgeLayout(e);
					if (!p.equals(oe.getTargetPoint()))
					{
						oe.setTargetPoint(p);
					}
				}
				if (b) return;
			}
		}
	}

	/**
	 * Groups edges by the builder found at their ends, and each group gets one shared route. Start
	 * edges receive it as their source point, end edges as their target point.
	 */
	private void routeEdges(LayoutGraph g)
	{
		final boolean b = Debug.active;

		DataProvider labels = g.getDataProvider(EdgeLabeler.labelKey);

		if (labels != null
				&& g.edgeCount() > 0)
		{
			ViewState root = (ViewState)((Edge)labels.get(
				g.firstEdge())).getGraph();
			ModelRegistry reg = new ModelRegistry(EdgeLabeler.newLabelContext());
			RouteBuilder builder = reg.createBuilder(0);
			HashMap groups = new HashMap();

			for (EdgeCursor c = g.edges();
					c.ok();
					c.next()
					)
			{
				Edge e = c.edge();
				Edge label = (Edge)labels.get(e);
				RouteBuilder eb = RouteBuilder.find(root, label, true);

				if (b) return;
				if (eb != null)
				{
					// Groups are keyed by builder through the HashMap's equals and hashCode, so
					// edges whose ends yield the same builder share one EdgeGroup.
					EdgeGroup eg = (EdgeGroup)groups.get(eb);
					if (eg == null)
					{
						eg = new EdgeGroup();
						groups.put(eb, eg);
					}
					// Since && binds before ||, a route is built when the group needs one, or when
					// the group is open and the edge is not a self-loop.
					if (eg.needsRoute() || eg.isOpen() && !e.isSelfLoop())
					{
						NodeLayout n = g.getNodeLayout(e.source());
						reg.setBounds(n.getX(), n.getY(), n.getWidth(), n.getHeight());

						// The segment's model locates the edge's source anchor against the
						// registry, whose bounds were just set to the source node.
						builder.add(eb.segment().getModel().locate(reg, g.getSourceAnchor(e)));
						eg.setRoute(RouteBuilder.build(builder));
					}
					// The edge joins the group's start list whether or not a new route was built
					// for it.
					eg.addStart(e);
				}
				eb = RouteBuilder.find(root, label, false);
				if (eb != null)
				{
					EdgeGroup eg = (EdgeGroup)groups.get(eb);
					if (eg == null)
					{
						eg = new EdgeGroup();
						groups.put(eb, eg);
					}
					if (eg.needsRoute() 
						|| eg.isOpen() && !e.isSelfLoop())
					{
						NodeLayout n = g.getNodeLayout(e.target());
						reg.setBounds(n.getX(), n.getY(), n.getWidth(), n.getHeight());

						builder.add(eb.segment().getModel().locate(reg, g.getTargetAnchor(e)));
						eg.setRoute(RouteBuilder.build(builder));
					}
					eg.addEnd(e);
				}
				if (b) break;
			}
			// A second pass writes each group's route as the source point of its start edges and
			// the target point of its end edges, so edges added before a later setRoute still
			// receive the last route.
			Iterator it = groups.values().iterator();
			while (it.hasNext())
			{
				EdgeGroup eg = (EdgeGroup)it.next();

				Iterator eit = eg.startEdges();
				while (eit.hasNext())
				{
					if (b) return;
					Edge e = (Edge)eit.next();
					g.getEdgeLayout(e).setSourcePoint(eg.route());
				}
				if (b) return;
				eit = eg.endEdges();
				while (eit.hasNext())
				{
					Edge e = (Edge)eit.next();
					g.getEdgeLayout(e).setTargetPoint(eg.route());
					if (b) return;
				}
				if (b) return;
			}
		}
	}

	LabelEdgeLayout(EdgeLabeler owner_, LayoutStageAccess access)
	{
		this(owner_);
	}
}
