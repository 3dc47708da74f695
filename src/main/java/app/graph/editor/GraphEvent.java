package app.graph.editor;

import java.util.EventObject;

import app.base.Edge;
import app.base.Node;

/**
 * Event carrying an element of a graph as payload.
 */
public class GraphEvent extends EventObject
{

	/**
	 * The event source is the view state. A payload that is not a node, an edge or an edge handle
	 * makes all three is-tests return false.
	 */
	private Object payload;

	public GraphEvent(ViewState gv, Object payload_)
	{
		super(gv);
		payload = payload_;
	}

	/**
	 * Returns true if the payload is a node.
	 */
	public boolean isNode()
	{
		return payload instanceof Node;
	}

	/**
	 * Returns true if the payload is an edge.
	 */
	public boolean isEdge()
	{
		return payload instanceof Edge;
	}

	/**
	 * Returns true if the payload is a handle.
	 */
	public boolean isHandle()
	{
		return payload instanceof EdgeHandle;
	}

	/**
	 * Returns the modelelement.
	 */
	public Object getPayload()
	{
		return payload;
	}

	/**
	 * Returns the graph.
	 */
	public ViewState getGraph()
	{
		// The cast holds because the constructor only takes a ViewState as the source.
		return (ViewState)getSource();
	}
}
