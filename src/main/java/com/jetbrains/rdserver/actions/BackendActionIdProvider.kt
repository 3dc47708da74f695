package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.client.ClientAppSession

/** The ids actions are known by to the client: the composite group's own id, else the registered one. */
object BackendActionIdProvider {
  /**
   * Null when the action is neither a composite group nor registered, so callers fall back to
   * other ids.
   */
  fun getId(action: AnAction, session: ClientAppSession): String? =
    (action as? CompositeIdWrapperGroup)?.id ?: ActionManagerEx.getInstanceEx().getId(action)
}
