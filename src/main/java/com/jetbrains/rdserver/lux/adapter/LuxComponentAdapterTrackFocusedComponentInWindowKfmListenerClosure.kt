package com.jetbrains.rdserver.lux.adapter

import java.awt.Component
import java.awt.KeyboardFocusManager
import java.awt.Window
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.util.function.Consumer
import javax.swing.SwingUtilities

/**
 * Hands [listener] the new focus owner of [focusManager] when it is in [window], and null when focus leaves it.
 */
internal class LuxComponentAdapterTrackFocusedComponentInWindowKfmListenerClosure(
  private val focusManager: KeyboardFocusManager,
  private val window: Window,
  private val listener: Consumer<Component?>
) : PropertyChangeListener {
  override fun propertyChange(event: PropertyChangeEvent) {
    // Only focus-owner changes are handled. Other properties the manager reports, such as the
    // focused window, return here.
    if (event.propertyName != "focusOwner") return
    val owner = focusManager.focusOwner
    // An owner in another window goes out as null, so the listener sees focus leave. The window
    // itself counts when it owns focus.
    listener.accept(owner?.takeIf { SwingUtilities.getWindowAncestor(it) === window || it === window })
  }
}
