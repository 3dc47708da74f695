// Stand-in for the runtime's font metrics API: metrics of a font in a render context, and code point advances.
package com.jetbrains

import java.awt.Font
import java.awt.FontMetrics
import java.awt.font.FontRenderContext

object JBR {
  class FontMetricsAccessor {
    fun getMetrics(font: Font, context: FontRenderContext): FontMetrics = object : FontMetrics(font) {
      override fun getFontRenderContext(): FontRenderContext = context
    }

    fun codePointWidth(metrics: FontMetrics, codePoint: Int): Float =
      metrics.font.getStringBounds(String(Character.toChars(codePoint)), metrics.fontRenderContext).width.toFloat()
  }

  @JvmStatic
  fun getFontMetricsAccessor(): FontMetricsAccessor = FontMetricsAccessor()
}
