// Stand-in for the host platform's colour scheme: text attributes by key.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes

open class EditorColorsScheme(
  val name: String,
  private val attributes: Map<TextAttributesKey, TextAttributes> = emptyMap(),
  val fontPreferences: FontPreferences = FontPreferences(),
) {
  fun getAttributes(key: TextAttributesKey): TextAttributes? = attributes[key]

  override fun toString(): String = name
}
