package com.jetbrains.rdclient.services

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.service
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol

/**
 * The backend that a project of this client is opened on: the protocol to it, which lives as long as the project.
 */
class IdeBackend(project: Project) {
  /**
   * The protocol ends with the project's lifetime, so nothing should keep using it after the
   * project closes.
   */
  val protocol: IProtocol = Protocol("backend of ${project.name}", project.lifetime)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): IdeBackend = project.service()
  }
}
