package com.jetbrains.thinclient.lux.swing

import com.jetbrains.rd.ide.model.LxDrawOperation
import com.jetbrains.rd.ide.model.LxDrawTextCommand
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import java.awt.EventQueue
import java.awt.image.BufferedImage
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JPanel

/**
 * Shows a host window on the client: draws the host's draw operations on a buffer. [requestRepaint] asks the host
 * to draw the whole window again and gives its draw operations, on the UI thread.
 */
class LuxFrontendPanel(private val requestRepaint: () -> List<LxDrawOperation>) : JPanel() {
  /**
   * Copy-on-write, so lifetimes may remove listeners during delivery.
   */
  private val rendererListeners = CopyOnWriteArrayList<LuxRendererListener>()
  private val buffer = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)

  fun addRendererListener(lifetime: Lifetime, listener: LuxRendererListener) {
    rendererListeners.add(listener)
    lifetime.onTermination { rendererListeners.remove(listener) }
  }

  fun applyDrawOperation(operation: LxDrawOperation) {
    val command = operation.command
    // Only text commands are drawn; listeners still hear of every operation.
    if (command is LxDrawTextCommand) {
      val g = buffer.createGraphics()
      try {
        g.drawString(command.text, command.x, command.y)
      }
      finally {
        // Disposed even if drawing throws.
        g.dispose()
      }
    }
    rendererListeners.forEach { it.afterDrawOperationAppliedOnBuffer(operation) }
  }

  /** Has the host draw the whole window again; its operations are drawn on the UI thread, then [afterRepaint] runs. */
  fun forceHostToRepaint(afterRepaint: () -> Unit) {
    // If requestRepaint or a listener throws, afterRepaint is not reached.
    EventQueue.invokeLater {
      requestRepaint().forEach(::applyDrawOperation)
      afterRepaint()
    }
  }
}
