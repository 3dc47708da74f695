// Stand-in for the host platform's theme-aware colour.
package com.intellij.ui

import java.awt.Color

/**
 * Unlike the platform's JBColor, this never switches to the dark colour.
 */
open class JBColor(regular: Color, val dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField
    val MAGENTA = JBColor(Color.MAGENTA, Color(151, 118, 169))
  }
}
