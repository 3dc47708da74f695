package com.intellij.cwm.plugin.join

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The shared session of a project on the host: its id and the data of its join link, once a session is started. */
class BackendJoinLinkManager(private val project: Project) {
  @Volatile
  var currentSessionId: String? = null
    private set

  @Volatile
  var joinLinkData: Any? = null
    private set

  fun sessionStarted(sessionId: String, linkData: Any?) {
    currentSessionId = sessionId
    joinLinkData = linkData
  }

  companion object {
    fun getInstance(project: Project): BackendJoinLinkManager = project.service()
  }
}
