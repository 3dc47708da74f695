// Stand-in for the host platform's popup factory: where a popup for a data context goes.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.awt.RelativePoint
import java.awt.Point

class JBPopupFactory private constructor() {
  /** Under the context's component, else at the top left of the focused component or the screen. */
  fun guessBestPopupLocation(dataContext: DataContext): RelativePoint {
    dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)?.let { return RelativePoint(it, Point(0, it.height)) }
    val focused = WindowManager.getInstance().getFocusedComponent(null)
    return if (focused != null) RelativePoint(focused, Point(0, 0)) else RelativePoint(Point(0, 0))
  }

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
