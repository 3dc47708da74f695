package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.nio.file.Files

// Zips the backend's logs and the logs of the clients into one file.
internal class BackendDiagnosticsUtilCollectLogsBackendClosure(
  private val project: Project?,
  private val zippedLogsFile: File,
  private val userLogs: List<Triple<File?, String, String?>>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // use closes the zip even if a step fails.
    Compressor.Zip(zippedLogsFile).use { zip ->
      val logDir = PathManager.getLogDir()
      // The backend's logs are skipped when there is no log folder.
      if (Files.isDirectory(logDir)) zip.addDirectory("backend", logDir)
      // "backend" is reserved first, so a client named "backend" gets a different folder.
      archiveUserLogs(userLogs, UniqueNameGenerator().apply { generateUniqueName("backend") }, zip)
    }
  }
}
