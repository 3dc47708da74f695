// Stand-in for the host platform's focus manager: the focus owner and focused window of AWT's keyboard focus manager.
package com.intellij.openapi.wm

import java.awt.Component
import java.awt.KeyboardFocusManager
import java.awt.Window

class IdeFocusManager private constructor() {
  private val kfm get() = KeyboardFocusManager.getCurrentKeyboardFocusManager()

  val focusOwner: Component? get() = kfm.focusOwner

  val lastFocusedIdeWindow: Window? get() = kfm.focusedWindow ?: kfm.activeWindow

  /** Moves focus to the default component of the focused window. */
  fun requestDefaultFocus(forced: Boolean) {
    lastFocusedIdeWindow?.let { it.focusTraversalPolicy?.getDefaultComponent(it)?.requestFocusInWindow() }
  }

  companion object {
    private val instance = IdeFocusManager()

    @JvmStatic
    fun getGlobalInstance(): IdeFocusManager = instance
  }
}
