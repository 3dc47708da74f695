/*
 * Walks the caches of a finished suspending action update session and turns them into models for
 * the remote side: action presentations, the converted child lists of groups, and the inline
 * actions stored on presentations. Each cached entry gets an id from the backend id provider, or
 * else a merge id, or else a dynamically created id. Groups whose children were cached but whose
 * presentation was not get one computed in a second, concurrent pass that adds to the same
 * presentation list. When a target group is given, the results are checked against it and any gaps
 * are logged as errors.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSessionInternal
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal val LOG: Logger = Logger.getInstance(BackendAsyncActionHost::class.java)

internal val CompositeIdWrapperGroupKey: Key<List<AnAction>> =
  Key.create("CompositeIdWrapperGroup")

/**
 * Returns:
 * Triple(
 *  presentations <= List<ActionIdAndPresentationModel> of the visited actions and of the child groups updated here,
 *  childrenToForceUpdate <= List<GroupIdAndChildrenModel> children of the visited groups,
 *  inlineActions <= List<GroupIdAndChildrenModel> inline actions taken from the presentation client property
 * )
 * */
internal suspend fun dumpUpdateSessionCaches(
  updateSession: SuspendingUpdateSession,
  session: ClientAppSession,
  converter: BackendActionConverter,
  options: BackendActionConverter.Options,
  targetGroup: ActionGroup?,
): Triple<List<ActionIdAndPresentationModel>,
  List<GroupIdAndChildrenModel>,
  List<GroupIdAndChildrenModel>> {
  // Holds the ids made up for actions that have neither a provider id nor a merge id.
  val dynamicActionsIdHolder = (session as ComponentManagerEx).getServiceAsync(DynamicActionsIdHolder::class.java)
  // Ids that already have a presentation, so the later concurrent pass skips those groups.
  val presentationsObtainedIds = HashSet<String>()
  // Maps a group id to its action. It is read by the concurrent pass and by the target-group
  // check.
  val childrenActions = HashMap<String, AnAction>()

  val presentations = ArrayList<ActionIdAndPresentationModel>()
  val childrenToForceUpdate = ArrayList<GroupIdAndChildrenModel>()
  val inlineActions = ArrayList<GroupIdAndChildrenModel>()

  (updateSession as SuspendingUpdateSessionInternal).visitCaches { action, key, value ->
    if (action is Separator || action is EmptyAction || action is CompositeIdWrapperGroup) return@visitCaches
    // Frontend-only actions are never sent, so both their presentation and their children are
    // dropped.
    if ((action as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) return@visitCaches
    // Ids are resolved in order. An action with no provider id but with a merge id uses the merge
    // id. If it has neither, it gets an id from the holder.
    val id = BackendActionIdProvider.getId(action, session) ?: (action as? ActionWithMergeId)?.mergeId ?: dynamicActionsIdHolder.getOrCreateId(action)
    // The visitor gives one entry per cached key, so the same action can appear twice: once with
    // its presentation and once with its children.
    if (key == PRESENTATION_FACTORY_KEY) {
      val presentation = value as Presentation
      presentations.add(ActionIdAndPresentationModel(id, presentation.toModel(action)))
      presentationsObtainedIds.add(id)

      @Suppress("UNCHECKED_CAST")
      val cachedInlineActions = presentation.getClientProperty(ActionUtil.INLINE_ACTIONS)
      // A group entry is added whenever the property is set, even when the list is empty or no
      // item converts.
      if (cachedInlineActions != null) {
        val inlineActionsModel = ArrayList<ActionRegistrationModel>()
        cachedInlineActions.forEach {
          // Items that the converter returns null for are left out of the model.
          converter.createModel(it, options)?.let { model -> inlineActionsModel.add(model) }
        }
        inlineActions.add(GroupIdAndChildrenModel(id, inlineActionsModel))
      }
    }
    else if (key == CHILDREN_KEY) {
      @Suppress("UNCHECKED_CAST")
      val children = value as List<AnAction>

      val childrenModels = ArrayList<ActionRegistrationModel>()
      children.forEach {
        // For example, children [A frontend-only, B, C that converts to null] yield a model list
        // holding only B.
        val childrenModel = if ((it as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly)
          null
        else
          converter.createModel(it, options)
        if (childrenModel != null)
          childrenModels.add(childrenModel)
      }
      // The entry is added even when no child converts, which reports the group as having no
      // children.
      childrenToForceUpdate.add(GroupIdAndChildrenModel(id, childrenModels))
      // If the same id is visited again, the later action replaces the earlier one.
      childrenActions[id] = action
    }
  }

  // groups whose children were cached without their own presentation get it computed concurrently
  coroutineScope {
    childrenToForceUpdate
      .filter { it.id !in presentationsObtainedIds }
      .map {
        // awaitAll keeps the order of the filtered groups, so their presentations are appended
        // after the cached ones in that order.
        async(block = BackendAsyncActionUpdateHostDumpUpdateSessionCachesClosure(childrenActions, it, updateSession))
      }
      .awaitAll()
      .toCollection(presentations)
  }

  // Do some verifications for developers
  if (targetGroup != null)
    checkResultForTargetGroup(targetGroup, session, presentations, childrenToForceUpdate, childrenActions)
  return Triple(presentations, childrenToForceUpdate, inlineActions)
}

private fun checkResultForTargetGroup(targetGroup: ActionGroup,
                                      session: ClientAppSession,
                                      presentations: List<ActionIdAndPresentationModel>,
                                      childrenToForceUpdate: List<GroupIdAndChildrenModel>,
                                      childrenActions: HashMap<String, AnAction>,
) {
  // Both lists are empty when every visited entry was skipped or the session cached nothing for
  // this group.
  if (presentations.isEmpty() && childrenToForceUpdate.isEmpty()) {
    val id = (targetGroup as? CompositeIdWrapperGroup)?.id ?: BackendActionIdProvider.getId(targetGroup, session)
    LOG.error("Update session didn't visit the cache of the target group. " +
              "Type of the group: ${targetGroup::class.java.name}, " +
              "ID of the group: $id")
  }
  else {
    // A composite wrapper is checked through each action it wraps. Any other group is checked as
    // itself.
    val targetGroupActions = (targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup)
    // Collects the ids of groups that have no entry in childrenActions, meaning their children
    // were never cached, joined with commas.
    val nonActualChildrenIds = targetGroupActions
      .asSequence()
      .filterIsInstance<ActionGroup>()
      .mapNotNull { BackendActionIdProvider.getId(it, session).takeIf { id -> childrenActions[id] == null } }
      .joinToString(separator = ", ")
    // An empty string means every group had its children cached.
    if (nonActualChildrenIds.isNotEmpty())
      LOG.error("Some children groups were never updated. It means absense of their children from the toolbar. List of action groups ids that haven't been updated: $nonActualChildrenIds")
  }
}
