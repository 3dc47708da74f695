/*
 * Swing action that, when performed, asks its host to apply the byte code 0 to the targets the
 * host derives from the event.
 */
package app.graph.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectAction extends AbstractAction
{
	private final ActionHost owner;

	SelectAction(ActionHost parent, String text)
	{
		super(text);
		owner = parent;
	}

	public void actionPerformed(ActionEvent ae)
	{
		owner.apply((byte)0, owner.targetsOf(ae));
	}
	
	
}
