// Stand-in for the host toolkit's keyboard focus peer: the window the toolkit takes as focused, and focus delivery
// to a lightweight component by focus events.
package com.intellij.platform.impl.toolkit

import java.awt.Component
import java.awt.Toolkit
import java.awt.Window
import java.awt.event.FocusEvent

class IdeKeyboardFocusManagerPeer {
  @Volatile
  var currentFocusedWindow: Window? = null

  @JvmName("setCurrentFocusedWindowValue")
  fun setCurrentFocusedWindow(window: Window?) { currentFocusedWindow = window }

  companion object {
    /** Posts the focus loss of [current] and the focus gain of [lightweightChild]; tells whether focus was delivered. */
    @JvmStatic
    fun deliverFocus(current: Component?, lightweightChild: Component, window: Window, temporary: Boolean,
                     focusedWindowChangeAllowed: Boolean, time: Long, cause: FocusEvent.Cause): Boolean {
      if (!lightweightChild.isFocusable || !lightweightChild.isShowing) return false
      val queue = Toolkit.getDefaultToolkit().systemEventQueue
      if (current != null) queue.postEvent(FocusEvent(current, FocusEvent.FOCUS_LOST, temporary, lightweightChild, cause))
      queue.postEvent(FocusEvent(lightweightChild, FocusEvent.FOCUS_GAINED, temporary, current, cause))
      return true
    }
  }
}
