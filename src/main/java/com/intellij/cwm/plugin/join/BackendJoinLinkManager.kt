package com.intellij.cwm.plugin.join

import com.intellij.cwm.core.session.GuestSessionHandler
import com.intellij.cwm.license.SessionJoinLinkData
import com.intellij.cwm.transport.ConnectionSettings
import com.intellij.cwm.transport.RemoteHttpClient
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The shared session of a project on the host: its id and the data of its join link, once a session is started. */
class BackendJoinLinkManager(private val project: Project) {
  /**
   * Null until sessionStarted runs; only sessionStarted sets it, and nothing here clears it.
   */
  @Volatile
  var currentSessionId: String? = null
    private set

  /**
   * Typed Any, but the only value written is a SessionJoinLinkData.
   */
  @Volatile
  var joinLinkData: Any? = null
    private set

  /** A session started on the collaboration server at [settings]; the guests that join by [joinLink] are reported there. */
  fun sessionStarted(sessionId: String, joinLink: String, settings: ConnectionSettings) {
    // Written before the id. Both fields are volatile, so a thread that reads the new id and then
    // this field sees this session's data, not an earlier one.
    joinLinkData = SessionJoinLinkData(joinLink, SessionJoinLinkData.JoinInfo(GuestSessionHandler(RemoteHttpClient(settings))))
    currentSessionId = sessionId
  }

  companion object {
    /**
     * One instance per project, looked up from the project's services.
     */
    fun getInstance(project: Project): BackendJoinLinkManager = project.service()
  }
}
