package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceNotFoundError
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.codeWithMe.model.diagnosticsModel
import com.jetbrains.rdserver.core.protocol

/** Asks a remote client for its logs, and answers its requests for the backend's logs and fingerprints. */
class BackendDiagnosticsHost(private val session: ClientAppSession) {
  /**
   * Handles the client's two requests. A log request may show the host a dialog first, and it is
   * answered with null if the dialog is declined.
   */
  init {
    session.protocol.diagnosticsModel.getBackendLog.setSuspend { _, projectId -> getLogsFromBackend(projectId, session) }
    session.protocol.diagnosticsModel.getFingerprints.setSuspend { _, _ -> getFingerprints() }
  }

  /** The log file the client sends, or null when it has none. */
  suspend fun getLog(): LogFileData? = session.protocol.diagnosticsModel.getLog.startSuspending(Unit)

  companion object {
    fun getInstance(session: ClientAppSession): BackendDiagnosticsHost =
      session.getService(BackendDiagnosticsHost::class.java) ?: throw serviceNotFoundError(session, BackendDiagnosticsHost::class.java)
  }
}
