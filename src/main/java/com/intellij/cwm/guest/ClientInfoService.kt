package com.intellij.cwm.guest

import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project

/** The clients of a shared project. */
class ClientInfoService(private val project: Project) {
  /**
   * Only sessions of kind GUEST in this project are counted.
   */
  fun getGuestCount(): Int = ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).size
}
