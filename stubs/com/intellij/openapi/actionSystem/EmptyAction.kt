// Stand-in for the host platform's action that does nothing (a placeholder).
package com.intellij.openapi.actionSystem

class EmptyAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}
