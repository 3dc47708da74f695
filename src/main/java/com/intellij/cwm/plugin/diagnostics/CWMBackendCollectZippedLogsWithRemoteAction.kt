/*
 * Provides a log-collection action that is visible and enabled only when a project is open and at
 * least one remote client session exists, and that gathers logs through the backend collector. The
 * menu state in update and canCollectRemoteLogs share the same session check.
 */
package com.intellij.cwm.plugin.diagnostics

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.diagnostics.CollectZippedLogsWithRemoteActionBase
import com.jetbrains.rdserver.diagnostics.collectLogsBackend
import java.io.File

class CWMBackendCollectZippedLogsWithRemoteAction : CollectZippedLogsWithRemoteActionBase(), DumbAware {

  /**
   * Runs update on a background thread, so the session lookup does not occupy the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = e.project
    e.presentation.isEnabledAndVisible = project != null && canCollectRemoteLogs(project)
  }

  override suspend fun collectLogs(project: Project?, collectClientLogs: Boolean): File =
    collectLogsBackend(project, collectClientLogs)

  override fun canCollectRemoteLogs(project: Project?): Boolean {
    // Without a project's sessions, fall back to the application-wide remote sessions
    val remoteSessions = project?.let { ClientSessionsUtil.sessions(it, ClientKind.REMOTE) }
                         ?: ClientSessionsUtil.sessions(application, ClientKind.REMOTE)
    // With no remote clients connected the list is empty, which hides the action.
    return remoteSessions.isNotEmpty()
  }
}
