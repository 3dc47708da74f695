// Stand-in for the host platform's text antialiasing settings.
package com.intellij.ide.ui

import java.awt.RenderingHints

/**
 * Never gives a subpixel (LCD) hint, unlike the platform, whose subpixel setting does.
 */
object AntialiasingType {
  /** The text antialiasing hint of the editor or of the rest of the UI. */
  @JvmStatic
  fun getKeyForCurrentScope(inEditor: Boolean): Any? =
    if (UISettings.instance.run { if (inEditor) editorAntialiasing else ideAntialiasing }) RenderingHints.VALUE_TEXT_ANTIALIAS_ON
    else RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
}
