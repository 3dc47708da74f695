package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import kotlin.system.exitProcess

/**
 * Registers this IDE as a backend: `<id> <dist folder>` creates the folder and a link in it to the IDE home.
 */
class UnattendedRegisterBackendLocationStarter : ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    // Uses the same handler as an external command line with no current directory, so a relative
    // dist folder resolves against the process's working directory.
    val result = processExternalCommandLine(args, null)
    if (result.exitCode != 0) {
      System.err.println(result.message)
      // On failure the process exits with the handler's code; only on success does the application
      // exit normally.
      exitProcess(result.exitCode)
    }
    withContext(Dispatchers.EDT, UnattendedRegisterBackendLocationStarterStartClosure())
  }

  override fun canProcessExternalCommandLine(): Boolean = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val userProvidedDist = Path.of(currentDirectory ?: "").resolve(args.getOrNull(1) ?: return CliResult(1, "Usage: ${args.first()} <dist folder>"))
    val dist = withContext(Dispatchers.IO, UnattendedRegisterBackendLocationStarterCreateDistClosure(userProvidedDist))
    val ideHome = Path.of(PathManager.getHomePath()).toAbsolutePath()
    // The link is named after the IDE home folder; home /opt/ide-1 with dist /d gives /d/ide-1.
    val link = dist.resolve(ideHome.fileName)
    // An existing entry with that name, even a broken link, is left as it is, so running again
    // changes nothing.
    if (!Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
      withContext(Dispatchers.IO, UnattendedRegisterBackendLocationStarterLinkIdeHomeClosure(link, ideHome))
    }
    return CliResult.OK
  }
}
