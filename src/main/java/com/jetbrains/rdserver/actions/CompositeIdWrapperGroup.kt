package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSessionInternal
import kotlinx.coroutines.coroutineScope

/** Several action groups shown under one [id]: its children are theirs, in order. */
class CompositeIdWrapperGroup(val id: String, val actions: List<AnAction>) : ActionGroup() {
  /**
   * Actions in the list that aren't groups add no children; the order follows the list.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> =
    actions.filterIsInstance<ActionGroup>().flatMap { it.getChildren(e).asList() }.toTypedArray()

  /**
   * The same children, but loaded through the update session.
   */
  internal suspend fun getChildrenFlatList(updateSession: SuspendingUpdateSessionInternal): List<AnAction> =
    coroutineScope(CompositeIdWrapperGroupGetChildrenFlatListClosure(this, updateSession))
}
