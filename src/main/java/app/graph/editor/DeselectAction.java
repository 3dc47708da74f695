/*
 * Swing action that, when performed, asks its host to unapply the byte code 0 to the targets the
 * host derives from the triggering event.
 */
package app.graph.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DeselectAction extends AbstractAction
{
	private final ActionHost owner;

	DeselectAction(ActionHost parent, String text)
	{
		super(text);
		owner = parent;
	}

	public void actionPerformed(ActionEvent ae)
	{
		owner.unapply((byte)0, owner.targetsOf(ae));
	}
	
	
}
