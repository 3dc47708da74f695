// Stand-in for the host platform's colour-scheme manager: the global scheme (with the hyperlink styles); setting it
// tells the listeners.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.util.messages.Topic
import java.awt.Color

class EditorColorsManager private constructor() {
  @Volatile
  var globalScheme: EditorColorsScheme = EditorColorsScheme("Default").apply {
    setAttributes(CodeInsightColors.HYPERLINK_ATTRIBUTES, TextAttributes(Color(0x28, 0x7B, 0xDE), underlined = true))
    setAttributes(CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES, TextAttributes(Color(0x8C, 0x4C, 0xDE), underlined = true))
  }
    set(value) {
      field = value
      ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).globalSchemeChange(value)
    }

  companion object {
    @JvmField
    val TOPIC: Topic<EditorColorsListener> = Topic.create("global scheme change", EditorColorsListener::class.java)

    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance(): EditorColorsManager = instance
  }
}
