// Stand-in for the host platform's colour scheme: the attributes of each highlighting key, and back from attributes
// to the key that has them.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes
import java.util.concurrent.ConcurrentHashMap

open class EditorColorsScheme(
  val name: String,
  attributes: Map<TextAttributesKey, TextAttributes> = emptyMap(),
  val fontPreferences: FontPreferences = FontPreferences(),
) {
  private val attributes = ConcurrentHashMap(attributes)

  fun getAttributes(key: TextAttributesKey): TextAttributes? = attributes[key]

  fun setAttributes(key: TextAttributesKey, value: TextAttributes) {
    attributes[key] = value
  }

  /** The key whose attributes in this scheme are [textAttributes], if one has them. */
  fun tryRecoverKey(textAttributes: TextAttributes?): TextAttributesKey? =
    textAttributes?.let { attrs -> attributes.entries.firstOrNull { it.value == attrs }?.key }

  override fun toString(): String = name
}
