// Stand-in for the host platform's actions: what a menu item, button or shortcut runs.
package com.intellij.openapi.actionSystem

import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JComponent

abstract class AnAction {
  val templatePresentation: Presentation = Presentation()

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /** Runs this action when one of the shortcuts is pressed in [component]. */
  fun registerCustomShortcutSet(shortcuts: ShortcutSet, component: JComponent) {
    val action = object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent) {
        val event = AnActionEvent(com.intellij.ide.DataManager.getInstance().getDataContext(component), templatePresentation.clone(), "")
        update(event)
        // Runs without AnActionListener callbacks, unlike the platform, which sends them for
        // shortcuts too.
        if (event.presentation.isEnabled) actionPerformed(event)
      }
    }
    shortcuts.keyStrokes.forEach { component.inputMap.put(it, this) }
    component.actionMap.put(this, action)
  }
}

enum class ActionUpdateThread { BGT, EDT }
