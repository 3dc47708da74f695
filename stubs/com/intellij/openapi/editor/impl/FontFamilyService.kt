// Stand-in for the host platform's font family service: a font by family, sub-families, style and size.
package com.intellij.openapi.editor.impl

import java.awt.Font

object FontFamilyService {
  @JvmStatic
  fun getFont(family: String, regularSubFamily: String?, boldSubFamily: String?, style: Int, size: Float): Font =
    Font((if (style and Font.BOLD != 0) boldSubFamily else regularSubFamily) ?: family, style, 1).deriveFont(size)
}
