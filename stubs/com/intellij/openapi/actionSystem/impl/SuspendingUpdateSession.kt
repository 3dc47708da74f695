// Stand-in for the host platform's suspending action update session: it updates presentations and expands
// groups once per action, keeping each result in its caches under the operation's name.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation

interface SuspendingUpdateSession {
  suspend fun presentation(action: AnAction): Presentation

  suspend fun children(group: ActionGroup): List<AnAction>
}

interface SuspendingUpdateSessionInternal : SuspendingUpdateSession {
  /** The children of [group] as it gives them, visible or not. */
  suspend fun childrenEx(group: ActionGroup): List<AnAction>

  /** Calls [visitor] with every cached result: the action, the operation ("presentation", "children") and the value. */
  fun visitCaches(visitor: (AnAction, String, Any) -> Unit)
}

class SuspendingUpdateSessionImpl(private val dataContext: DataContext, private val place: String) : SuspendingUpdateSessionInternal {
  private val caches = LinkedHashMap<Pair<AnAction, String>, Any>()

  private fun <T : Any> cached(action: AnAction, operation: String, compute: () -> T): T {
    synchronized(caches) {
      @Suppress("UNCHECKED_CAST")
      caches[action to operation]?.let { return it as T }
    }
    val value = compute()
    synchronized(caches) { caches.putIfAbsent(action to operation, value) }
    return value
  }

  override suspend fun presentation(action: AnAction): Presentation = cached(action, "presentation") {
    action.templatePresentation.clone().also { action.update(AnActionEvent(dataContext, it, place)) }
  }

  override suspend fun childrenEx(group: ActionGroup): List<AnAction> = cached(group, "children") {
    group.getChildren(AnActionEvent(dataContext, group.templatePresentation.clone(), place)).toList()
  }

  override suspend fun children(group: ActionGroup): List<AnAction> = childrenEx(group).filter { presentation(it).isVisible }

  override fun visitCaches(visitor: (AnAction, String, Any) -> Unit) {
    val entries = synchronized(caches) { caches.entries.toList() }
    entries.forEach { (key, value) -> visitor(key.first, key.second, value) }
  }
}
