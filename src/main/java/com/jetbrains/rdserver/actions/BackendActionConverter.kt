package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.ide.model.ActionRegistrationModel

/** Converts actions to the models the client registers them by; a separator goes as one. */
class BackendActionConverter(private val session: ClientAppSession) {
  data class Options(val place: String)

  fun createModel(action: AnAction, options: Options): ActionRegistrationModel? {
    /**
     * A separator has no id, so it is sent with an empty one and its text.
     */
    if (action is Separator) return ActionRegistrationModel("", false, action.templatePresentation.text, isSeparator = true)
    /**
     * Ids are tried in order: composite or registered id, merge id, then a dynamic id. With none,
     * the action is left out.
     */
    val id = BackendActionIdProvider.getId(action, session) ?: (action as? ActionWithMergeId)?.mergeId
             ?: session.getService(DynamicActionsIdHolder::class.java)?.getOrCreateId(action) ?: return null
    return ActionRegistrationModel(id, action is ActionGroup, action.templatePresentation.text)
  }
}
