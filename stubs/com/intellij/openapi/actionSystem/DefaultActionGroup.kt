// Stand-in for the host platform's action group with a fixed list of actions.
package com.intellij.openapi.actionSystem

import java.util.concurrent.CopyOnWriteArrayList

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val actions = CopyOnWriteArrayList(actions)

  fun addAll(vararg actions: AnAction) {
    this.actions.addAll(actions)
  }

  fun removeAll() = actions.clear()

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
}
