/*
 * Mutable holder that pairs a text element with a name; both fields start null.
 */
package app.graph.editor;

import javax.swing.text.Element;

final class ElementHolder
{
	Element element;
	String name;

	private ElementHolder()
	{
	}

	ElementHolder(ElementIndex index)
	{
		this();
	}
}
