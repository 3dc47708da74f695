package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import java.awt.Component
import java.util.function.Consumer
import javax.swing.SwingUtilities

/**
 * Tells the client where input goes in the window of [adapter]: the location of the focused component in it.
 */
internal class LuxComponentAdapterTrackInputLocationClosure(private val adapter: LuxComponentAdapter) : Consumer<Component?> {
  override fun accept(focused: Component?) {
    if (focused == null || !adapter.lifetime.isAlive) return
    // The location is relative to the parent. A component with no parent has no frame to convert
    // from, so nothing is sent.
    adapter.panel.inputLocation.set(SwingUtilities.convertPoint(focused.parent ?: return, focused.location, adapter.window).toLx())
  }
}
