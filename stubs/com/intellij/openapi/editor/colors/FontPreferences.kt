// Stand-in for the host platform's editor font preferences.
package com.intellij.openapi.editor.colors

class FontPreferences(
  val fontFamily: String = "Monospaced",
  private val size: Float = 13f,
  val regularSubFamily: String? = null,
  val boldSubFamily: String? = null,
) {
  /**
   * The family argument is ignored; every family gets the same size.
   */
  fun getSize2D(fontFamily: String): Float = size
}
