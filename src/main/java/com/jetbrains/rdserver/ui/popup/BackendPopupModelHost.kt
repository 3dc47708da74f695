package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import com.jetbrains.rd.ide.model.BePopupHostModel

/** The popups and balloons open for one client (a per-client service); they close when it is disposed. */
class BackendPopupModelHost : Disposable {
  /**
   * One model per client session. activePopups is keyed by popup id and beBalloons by balloon id.
   */
  val uiModel = BePopupHostModel()

  override fun dispose() {
    // Clearing removes every entry, which fires the removal handlers of open popups and the remove
    // listeners of balloons.
    uiModel.activePopups.clear()
    uiModel.beBalloons.clear()
  }

  companion object {
    /**
     * Throws if the service is not registered for this session.
     */
    fun getInstance(session: ClientAppSession): BackendPopupModelHost =
      session.getService(BackendPopupModelHost::class.java) ?: throw serviceNotFoundError(session, BackendPopupModelHost::class.java)
  }
}
