// Stand-in for the host platform's action: updated with an event, then performed.
package com.intellij.openapi.actionSystem

abstract class AnAction {
  val templatePresentation: Presentation = Presentation()

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)
}
