// Stand-in for the host platform's named text attributes keys.
package com.intellij.openapi.editor.colors

import java.util.concurrent.ConcurrentHashMap

class TextAttributesKey private constructor(val externalName: String) {
  override fun toString(): String = externalName

  companion object {
    private val keys = ConcurrentHashMap<String, TextAttributesKey>()

    @JvmStatic
    fun find(externalName: String): TextAttributesKey = keys.computeIfAbsent(externalName) { TextAttributesKey(it) }
  }
}
