package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.platform.util.progress.ProgressReporter
import java.io.File

// The logs of one client: the folder, the client's name, and the error when they could not be had.
internal class BackendDiagnosticsUtilCollectClientLogsClosure(private val reporter: ProgressReporter)
  : suspend (ClientAppSession) -> Triple<File?, String, String?> {
  /**
   * An exception becomes an error entry instead of failing the whole collection. A null message
   * falls back to toString.
   */
  override suspend fun invoke(session: ClientAppSession): Triple<File?, String, String?> = reporter.itemStep {
    try {
      Triple(getLogsFromClient(session), session.name, null)
    }
    catch (e: Exception) {
      Triple(null, session.name, e.message ?: e.toString())
    }
  }
}
