package app.graph.editor;

import java.awt.datatransfer.DataFlavor;

/**
 * The data flavor under which view items are dragged.
 */
class ItemTransferSupport {
	/**
	 * One shared flavor instance, with TransferItem as its representation class.
	 */
	private static final DataFlavor ITEM_FLAVOR = new DataFlavor(TransferItem.class, "view item");

	static DataFlavor getItemFlavor() {
		return ITEM_FLAVOR;
	}
}
