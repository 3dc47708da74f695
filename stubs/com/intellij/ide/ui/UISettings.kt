// Stand-in for the host platform's UI settings that text rendering uses.
package com.intellij.ide.ui

import java.awt.RenderingHints

class UISettings private constructor() {
  var ideAntialiasing: Boolean = true
  var editorAntialiasing: Boolean = true
  var editorFractionalMetrics: Boolean = false

  companion object {
    @JvmStatic
    val instance = UISettings()

    @JvmStatic
    fun getEditorFractionalMetricsHint(): Any =
      if (instance.editorFractionalMetrics) RenderingHints.VALUE_FRACTIONALMETRICS_ON else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
  }
}
