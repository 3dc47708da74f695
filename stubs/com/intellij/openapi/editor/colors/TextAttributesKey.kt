// Stand-in for the host platform's text attributes key: the name of a kind of highlighting a colour scheme styles.
package com.intellij.openapi.editor.colors

data class TextAttributesKey(val externalName: String) {
  override fun toString(): String = externalName

  companion object {
    @JvmStatic
    fun createTextAttributesKey(externalName: String): TextAttributesKey = TextAttributesKey(externalName)

    @JvmStatic
    fun find(externalName: String): TextAttributesKey = TextAttributesKey(externalName)
  }
}
