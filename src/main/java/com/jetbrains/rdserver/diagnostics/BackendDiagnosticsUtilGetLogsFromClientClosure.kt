package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Receives the log file the client sent.
internal class BackendDiagnosticsUtilGetLogsFromClientClosure(
  private val log: LogFileData,
  private val clientName: String,
  private val session: ClientAppSession,
) : suspend (CoroutineScope) -> File? {
  override suspend fun invoke(scope: CoroutineScope): File? =
    FileTransmissionService.getInstance(session).receiveFile(log.uuid, log.name.ifEmpty { "$clientName.zip" })
}
