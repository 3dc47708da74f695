/*
 * Offers a single TransferData object for clipboard or drag-and-drop transfer, under the one
 * flavor from Flavors.getFlavor(). Every other flavor is reported unsupported, and getTransferData
 * throws UnsupportedFlavorException for it.
 */
package app.graph.editor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

final class SingleFlavorTransferable implements Transferable {
   private final TransferData data;

   SingleFlavorTransferable(TransferData data) {
      this.data = data;
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      if(!Flavors.getFlavor().equals(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      } else {
         // The held object itself is returned, so every request gets the same instance.
         return this.data;
      }
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{Flavors.getFlavor()};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return Flavors.getFlavor().equals(flavor);
   }
}
