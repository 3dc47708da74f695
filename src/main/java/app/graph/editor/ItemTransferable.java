/*
 * Transferable that offers one item under exactly one flavor, the one ItemTransferSupport
 * supplies, as used by clipboard and drag-and-drop transfers.
 */
package app.graph.editor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

final class ItemTransferable implements Transferable
{
	private final TransferItem item;

	ItemTransferable(TransferItem item_)
	{
		item = item_;
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
	{
		try
		{
			// Any other flavor, null included, is rejected with UnsupportedFlavorException before
			// the item is handed out.
			if (!ItemTransferSupport.getItemFlavor().equals(flavor))
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}
		catch (UnsupportedFlavorException e)
		{
			throw e;
		}
		return item;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// A new array is built on each call, so a caller that changes it does not affect later
		// calls.
		return new DataFlavor[]
		{ ItemTransferSupport.getItemFlavor() };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return ItemTransferSupport.getItemFlavor().equals(flavor);
	}
}
