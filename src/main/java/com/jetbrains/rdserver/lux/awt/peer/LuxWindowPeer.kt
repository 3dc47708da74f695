@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE") // JDK-internal AWT peers: kotlinc has no --add-exports
package com.jetbrains.rdserver.lux.awt.peer

import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import java.awt.peer.WindowPeer

/**
 * The peer of a host window that is shown on a client through [adapter]; the host toolkit makes the peers of its
 * windows. Its cursor goes to the client at once.
 */
abstract class LuxWindowPeer(protected val adapter: LuxComponentAdapter) : WindowPeer {
  /**
   * The cursor goes to the client straight away through the adapter.
   */
  override fun updateCursorImmediately() {
    adapter.updateCursor()
  }
}
