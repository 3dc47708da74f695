package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.CoroutineScope

// Computes the presentation of a group whose children were cached without it.
internal class BackendAsyncActionUpdateHostDumpUpdateSessionCachesClosure(
  private val childrenActions: Map<String, AnAction>,
  private val group: GroupIdAndChildrenModel,
  private val updateSession: SuspendingUpdateSession,
) : suspend (CoroutineScope) -> ActionIdAndPresentationModel {
  override suspend fun invoke(scope: CoroutineScope): ActionIdAndPresentationModel {
    // getValue throws on a missing id. Every id passed in came from a children entry, which also
    // filled childrenActions.
    val action = childrenActions.getValue(group.id)
    return ActionIdAndPresentationModel(group.id, updateSession.presentation(action).toModel(action))
  }
}
