package com.jetbrains.rdserver.lux.adapter

import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.LxDrawImageCommand
import com.jetbrains.rd.ide.model.LxDrawOperation
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.util.LuxFlushAwareAlarm
import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Window
import java.awt.image.BufferedImage
import java.util.concurrent.atomic.AtomicInteger

/**
 * Paints a window of the host for the client of [connection]: painting goes to a back buffer of the window's size,
 * and each flush caches a copy of it in the connection and sends the client an operation that draws it. [flushAlarm]
 * is told of each flush, and flushes what has waited too long.
 */
class LuxGraphicsAdapter(val connection: LuxHostConnection, private val model: LxPanel, private val window: Window,
                         private val flushAlarm: LuxFlushAwareAlarm) {
  var backBuffer: BufferedImage = newBuffer()
    private set
  var color: Color = Color.BLACK
  var background: Color = Color.WHITE
  var font: Font = Font(Font.DIALOG, Font.PLAIN, 12)
  private var graphicsConfiguration: GraphicsConfiguration? = null
  private val collected = AtomicInteger()

  /**
   * Only scaleX is read, so the transform is taken as uniform. Without a configuration the scale
   * is 1.0.
   */
  private val scale: Double get() = graphicsConfiguration?.defaultTransform?.scaleX ?: 1.0
  /**
   * Example: an 800 px wide window at scale 1.5 gives a 1200 px buffer. The minimum of 1 keeps a
   * zero-sized window from making an empty image, which BufferedImage rejects.
   */
  private val bufferWidth: Int get() = maxOf(1, (window.width * scale).toInt())
  private val bufferHeight: Int get() = maxOf(1, (window.height * scale).toInt())

  private fun newBuffer(): BufferedImage = BufferedImage(bufferWidth, bufferHeight, BufferedImage.TYPE_INT_ARGB)

  /** A graphics of the back buffer; what it paints is collected until the next flush. */
  fun createGraphics(): Graphics2D {
    // The window may have resized since the last buffer was made. A new buffer starts blank.
    if (backBuffer.width != bufferWidth || backBuffer.height != bufferHeight) backBuffer = newBuffer()
    // The count rises before any painting, so the next flush sends a frame even if this graphics
    // paints nothing.
    collected.incrementAndGet()
    return backBuffer.createGraphics().also {
      it.color = color
      it.background = background
      it.font = font
      // Painting in window units is scaled up to the buffer's pixels.
      graphicsConfiguration?.let { gc -> it.transform(gc.defaultTransform) }
    }
  }

  fun getFontMetrics(font: Font): FontMetrics {
    // Metrics come from a throwaway graphics, so the collected count is left alone.
    val g = backBuffer.createGraphics()
    try {
      return g.getFontMetrics(font)
    } finally {
      g.dispose()
    }
  }

  fun drawOperationsCollected(): Int = collected.get()

  fun clear() = collected.set(0)

  fun flush() {
    // The alarm hears every flush, including one with nothing to send.
    flushAlarm.notifyFlush()
    // The count is reset at once, so paints made after this point count toward the next flush.
    if (collected.getAndSet(0) == 0) return
    // copyData gives the frame its own pixels, so later painting into the back buffer cannot
    // change the cached copy.
    val frame = BufferedImage(backBuffer.colorModel, backBuffer.copyData(null), backBuffer.isAlphaPremultiplied, null)
    model.drawOperations.fire(LxDrawOperation(LxDrawImageCommand(connection.cacheItem(frame))))
  }

  fun setGraphicsConfiguration(gc: GraphicsConfiguration) {
    graphicsConfiguration = gc
    // The scale may have changed, so the buffer is rebuilt at the new size.
    backBuffer = newBuffer()
  }

  fun dispose() {
    clear()
    Disposer.dispose(flushAlarm)
  }
}
