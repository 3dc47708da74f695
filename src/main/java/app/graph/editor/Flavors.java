package app.graph.editor;

import java.awt.datatransfer.DataFlavor;

/**
 * The data flavor under which transfer data is dragged.
 */
class Flavors {
	/**
	 * Built once, so every getFlavor caller gets the same instance.
	 */
	private static final DataFlavor FLAVOR = new DataFlavor(TransferData.class, "transfer data");

	static DataFlavor getFlavor() {
		return FLAVOR;
	}
}
