/*
 * Adapts a NodeAcceptor to the Filter interface by passing the fixed view state and each
 * candidate, cast to Node, to the acceptor.
 */
package app.graph.editor;

import app.base.Node;
import app.util.Filter;

class GraphEdgeFilter implements Filter
{
	private final NodeAcceptor owner;
	private final ViewState graph;

	GraphEdgeFilter(NodeAcceptor acceptor, ViewState g)
	{
		owner = acceptor;
		graph = g;
	}

	public boolean accept(Object candidate)
	{
		// A candidate that is not a Node fails the cast with ClassCastException.
		return owner.accept(graph, (Node)candidate);
	}
	
	
}
