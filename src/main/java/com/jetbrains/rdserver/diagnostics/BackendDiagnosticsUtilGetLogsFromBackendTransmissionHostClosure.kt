package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService
import kotlinx.coroutines.CoroutineScope

// The file transmission of the session's client.
internal class BackendDiagnosticsUtilGetLogsFromBackendTransmissionHostClosure(private val session: ClientAppSession)
  : suspend (CoroutineScope) -> FileTransmissionService {
  /**
   * A closure so the lookup runs on the EDT through withContext in getLogsFromBackend.
   */
  override suspend fun invoke(scope: CoroutineScope): FileTransmissionService = FileTransmissionService.getInstance(session)
}
