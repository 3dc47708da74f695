// Stand-in for the rd UI layer's text of a shortcut set: each keystroke as "Ctrl+Enter".
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.InputEvent
import java.awt.event.KeyEvent

fun getStringPresentation(shortcutSet: ShortcutSet): List<String>? = shortcutSet.keyStrokes.map { stroke ->
  val modifiers = InputEvent.getModifiersExText(stroke.modifiers)
  val key = KeyEvent.getKeyText(stroke.keyCode)
  if (modifiers.isEmpty()) key else "$modifiers+$key"
}.ifEmpty { null }
