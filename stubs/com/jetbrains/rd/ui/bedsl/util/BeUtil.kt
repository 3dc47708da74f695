// Stand-in for the rd platform's UI description helpers: the side of a balloon as a protocol position, unscaled sizes.
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.ui.popup.Balloon
import com.jetbrains.rd.ide.model.BePosition

class BeUtil {
  companion object {
    private val scale = System.getProperty("sun.java2d.uiScale")?.toFloatOrNull() ?: 1f

    /** A size in this screen's pixels as unscaled pixels. */
    fun descale(value: Int): Int = Math.round(value / scale)

    fun Balloon.Position?.toBePosition(): BePosition? = when (this) {
      Balloon.Position.below -> BePosition.BELOW
      Balloon.Position.above -> BePosition.ABOVE
      Balloon.Position.atLeft -> BePosition.LEFT
      Balloon.Position.atRight -> BePosition.RIGHT
      null -> null
    }
  }
}
