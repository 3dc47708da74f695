package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSessionImpl
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import com.jetbrains.rd.ide.model.UpdateGroupResult
import com.jetbrains.rd.ide.model.actionModel
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.withContext

/** Cache of the update session holding presentations. */
internal const val PRESENTATION_FACTORY_KEY: String = "presentation"

/** Cache of the update session holding the children of groups. */
internal const val CHILDREN_KEY: String = "children"

/**
 * Updates action groups for a client and hands the results to it: it answers the client's requests to update a group.
 */
class BackendAsyncActionHost(private val session: ClientAppSession) {
  init {
    // Answers run under the client's id so that services resolve for this client. An unknown group
    // or an unusable context answers null.
    session.protocol.actionModel.updateGroup.setSuspend { _, request ->
      withContext(session.clientId.asContextElement()) {
        val group = ActionManagerEx.getInstanceEx().getAction(request.groupId) as? ActionGroup
                    ?: return@withContext null.also { LOG.warn("No action group with id ${request.groupId}") }
        val dataContext = createDataContext(session, request.context) ?: return@withContext null
        val (presentations, children, inline) = updateGroup(group, dataContext, request.place)
        UpdateGroupResult(presentations, children, inline)
      }
    }
  }

  internal suspend fun updateGroup(group: ActionGroup, dataContext: DataContext, place: String)
    : Triple<List<ActionIdAndPresentationModel>, List<GroupIdAndChildrenModel>, List<GroupIdAndChildrenModel>> {
    // Results are read back from this session's caches, so every update must go through the same
    // session.
    val updateSession = SuspendingUpdateSessionImpl(dataContext, place)
    updateSession.presentation(group)
    // A composite group's children are those of its nested groups, loaded concurrently.
    val children = if (group is CompositeIdWrapperGroup) group.getChildrenFlatList(updateSession) else updateSession.children(group)
    // Only one level down: child groups get their children cached, but grandchildren are not
    // visited.
    for (child in children) {
      updateSession.presentation(child)
      if (child is ActionGroup) updateSession.children(child)
    }
    return dumpUpdateSessionCaches(updateSession, session, BackendActionConverter(session), BackendActionConverter.Options(place), group)
  }
}
