package com.jetbrains.rdserver.options

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionListener
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.runAndLogException

/** Binds the remote settings of a project for the controlling client once its session there starts. */
class BackendRemoteSettingsHostStarter : ClientSessionListener {
  override fun projectSessionInitialized(session: ClientProjectSession) {
    // Only the controller gets settings bound. A failure to bind is logged, not thrown, so it does
    // not break the start of the session.
    if (!session.isController) return
    logger<BackendRemoteSettingsHostStarter>().runAndLogException {
      BackendRemoteSettingsHost(session.lifetime, session.project, session.appSession).bind()
    }
  }
}
