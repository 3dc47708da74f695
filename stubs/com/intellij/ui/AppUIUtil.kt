// Stand-in for the host platform's application UI utilities.
package com.intellij.ui

import java.awt.EventQueue
import java.awt.RenderingHints

object AppUIUtil {
  /** The fractional-metrics hint of the UI (the editor has its own). */
  @JvmStatic
  fun getAdjustedFractionalMetricsValue(): Any = RenderingHints.VALUE_FRACTIONALMETRICS_OFF

  @JvmStatic
  fun invokeOnEdt(runnable: Runnable) {
    if (EventQueue.isDispatchThread()) runnable.run() else EventQueue.invokeLater(runnable)
  }
}
