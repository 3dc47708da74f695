// Stand-in for the host platform's actions: a named command that the user runs from a menu or toolbar.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

class AnActionEvent(val project: Project?)

abstract class AnAction(val text: String? = null) {
  abstract fun actionPerformed(e: AnActionEvent)
}

/** A line between the actions of a menu. */
class Separator : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}
