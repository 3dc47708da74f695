// Stand-in for the host platform's scaled borders and sizes.
package com.intellij.util.ui

import java.awt.Color
import java.awt.Dimension
import javax.swing.BorderFactory
import javax.swing.border.Border

/**
 * Unscaled, unlike the platform's JBUI sizes and borders.
 */
object JBUI {
  object Borders {
    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createEmptyBorder(top, left, bottom, right)
  }

  @JvmStatic
  fun size(width: Int, height: Int): Dimension = Dimension(width, height)

  object CurrentTheme {
    object Validator {
      @JvmStatic
      fun warningBackgroundColor(): Color = Color(0xFFF5DC)
    }

    object StatusBar {
      object Widget {
        @JvmStatic
        fun borderName(): String = "StatusBar.Widget.border"

        @JvmStatic
        fun iconBorderName(): String = "StatusBar.Widget.iconBorder"
      }
    }
  }
}
