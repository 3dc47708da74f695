// Stand-in for the rd platform's LUX conversion of text rendering hints to and from the protocol.
package com.jetbrains.rd.platform.codeWithMe.lux

import java.awt.RenderingHints

enum class LxTextAntiAliasing(val awtHint: Any) {
  Off(RenderingHints.VALUE_TEXT_ANTIALIAS_OFF),
  Gray(RenderingHints.VALUE_TEXT_ANTIALIAS_ON),
  Lcd(RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB),
}

fun Any?.textAntiAliasingHintToLx(): LxTextAntiAliasing = when (this) {
  RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP -> LxTextAntiAliasing.Gray
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR,
  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR -> LxTextAntiAliasing.Lcd
  else -> LxTextAntiAliasing.Off
}

fun LxTextAntiAliasing.toAwtHint(): Any = awtHint

fun Any?.fractionalMetricsEnabled(): Boolean = this == RenderingHints.VALUE_FRACTIONALMETRICS_ON

fun Boolean.fractionalMetricsAwtHint(): Any =
  if (this) RenderingHints.VALUE_FRACTIONALMETRICS_ON else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
