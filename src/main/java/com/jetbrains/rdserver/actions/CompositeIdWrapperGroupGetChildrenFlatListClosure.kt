/*
 * Works as a suspending function value that, given a coroutine scope, starts one concurrent child
 * load per ActionGroup found among the wrapper group's actions, waits for every load, and
 * concatenates the results in the groups' original order.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSessionInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Loads the children of every nested action group concurrently and joins them into one list.
internal class CompositeIdWrapperGroupGetChildrenFlatListClosure internal constructor(
  private val group: CompositeIdWrapperGroup,
  private val updateSession: SuspendingUpdateSessionInternal,
) : suspend (CoroutineScope) -> List<AnAction> {
  override suspend fun invoke(scope: CoroutineScope): List<AnAction> {
    // Actions that are not groups are skipped, so a wrapper with no nested groups yields an empty
    // list; if any load fails, awaitAll rethrows that failure.
    return group.actions
      .filterIsInstance<ActionGroup>().map { actionGroup ->
        scope.async {
          updateSession.childrenEx(actionGroup)
        }
      }.awaitAll()
      .flatten()
  }
}
