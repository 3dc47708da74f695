// Stand-in for the host platform's colour scheme manager: the global scheme, with the hyperlink styles.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color

class EditorColorsManager private constructor() {
  val globalScheme: EditorColorsScheme = EditorColorsScheme("Default").apply {
    setAttributes(CodeInsightColors.HYPERLINK_ATTRIBUTES, TextAttributes(Color(0x28, 0x7B, 0xDE), underlined = true))
    setAttributes(CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES, TextAttributes(Color(0x8C, 0x4C, 0xDE), underlined = true))
  }

  companion object {
    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance(): EditorColorsManager = instance
  }
}
