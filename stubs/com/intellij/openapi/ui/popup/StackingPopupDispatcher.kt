// Stand-in for the host platform's dispatcher of the popups that are open, newest last.
package com.intellij.openapi.ui.popup

import java.util.concurrent.CopyOnWriteArrayList

class StackingPopupDispatcher private constructor() {
  private val popups = CopyOnWriteArrayList<JBPopup>()

  fun onPopupShown(popup: JBPopup) {
    popups.addIfAbsent(popup)
  }

  fun onPopupHidden(popup: JBPopup) {
    popups.remove(popup)
  }

  val focusedPopup: JBPopup? get() = popups.lastOrNull()

  companion object {
    private val instance = StackingPopupDispatcher()

    @JvmStatic
    fun getInstance(): StackingPopupDispatcher = instance
  }
}
