// Stand-in for the rd platform's action that zips the logs, with the remote clients' logs when there are any: the
// subclass makes the zip; this logs where it is.
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.launch
import java.io.File

abstract class CollectZippedLogsWithRemoteActionBase : AnAction() {
  /** The zip of the logs, with those of the remote clients if [collectClientLogs]. */
  abstract suspend fun collectLogs(project: Project?, collectClientLogs: Boolean): File

  open fun canCollectRemoteLogs(project: Project?): Boolean = false

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project
    Lifetime.Eternal.coroutineScope.launch {
      val file = collectLogs(project, canCollectRemoteLogs(project))
      logger<CollectZippedLogsWithRemoteActionBase>().info("Logs collected in ${file.path}")
    }
  }
}
