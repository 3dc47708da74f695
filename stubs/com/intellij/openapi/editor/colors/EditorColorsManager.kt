// Stand-in for the host platform's colour-scheme manager: the global scheme; setting it tells the listeners.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

class EditorColorsManager private constructor() {
  @Volatile
  var globalScheme: EditorColorsScheme = EditorColorsScheme("Default")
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
