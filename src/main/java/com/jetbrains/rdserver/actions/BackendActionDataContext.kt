package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSinkImpl
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.codeWithMe.model.SuggestionTimestampModel
import com.jetbrains.rd.ide.model.ActionContextModel
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.ide.model.StatusBarTimestampModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.actions.timestamps.StatusBarTimestamp
import com.jetbrains.rdserver.actions.timestamps.SuggestionTimestamp

/** The timestamp a model the client sent stands for; a status-bar timestamp needs the client's project session. */
private fun ActionTimestampModel.upgrade(projectSession: ClientProjectSession?): TimestampUpgradeResult = when {
  // A status-bar model with no project session falls to the failure branch, which drops the whole
  // context.
  this is StatusBarTimestampModel && projectSession != null -> TimestampUpgradeResult.Success(StatusBarTimestamp(projectSession, fileEditorId))
  this is SuggestionTimestampModel -> TimestampUpgradeResult.Success(SuggestionTimestamp(suggestionId))
  else -> TimestampUpgradeResult.Failure("Cannot upgrade the timestamp $this (project session: $projectSession)")
}

/**
 * The data context of what a client did, made from the [context] it sent: its project and project session, the data
 * of its timestamps under their keys' names, the project-view selection, and what the `backendActionDataProvider`
 * extensions add. Null (logged) when a timestamp can't be upgraded.
 */
internal fun createDataContext(session: ClientAppSession, context: ActionContextModel): DataContext? {
  val project = context.projectId?.toProject()
  // Null when the client sent no project or has no session of it.
  val projectSession = project?.let { ClientSessionsManager.getProjectSession(it, session.clientId) }
  val sink = DataSinkImpl()
  sink[PlatformDataKeys.PROJECT] = project
  sink[BackendDataKeys.PROJECT_SESSION] = projectSession
  sink[BackendDataKeys.PROJECT_VIEW_SELECTION] = context.projectViewSelection?.let { BackendProjectViewSelection(it) }
  // One timestamp that can't be upgraded makes the result null, and the caller then answers
  // nothing.
  for (model in context.timestamps) {
    // Each value is read lazily under a key named after its timestamp key, so STATUS_BAR's name
    // gives the status bar.
    when (val result = model.upgrade(projectSession)) {
      is TimestampUpgradeResult.Success<*> -> sink.lazy(DataKey.create<Any>(result.timestamp.key.name)) { result.timestamp.data }
      is TimestampUpgradeResult.Failure -> return null.also { LOG.warn(result.message) }
      is TimestampUpgradeResult.RetryRequest -> return null.also { LOG.warn(result.message) }
    }
  }
  // Providers run last, after the project, session and timestamps are set. They get the sink as
  // both sink and snapshot.
  BackendActionDataProvider.EP_NAME.extensionList.forEach { it.dataSnapshot(sink, sink) }
  return sink
}
