// Stand-in for the host platform's action group: an action whose children are computed for an event.
package com.intellij.openapi.actionSystem

abstract class ActionGroup : AnAction() {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}
