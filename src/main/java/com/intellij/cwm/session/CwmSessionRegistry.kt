package com.intellij.cwm.session

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rdserver.connection.ConnectionManager

/** The shared-session context of a project: its connection manager. */
class CwmSessionRegistry(project: Project) {
  /**
   * One connection manager per project registry, built with the registry.
   */
  private val connectionManager = ConnectionManager(project)

  fun connectionManager(): ConnectionManager = connectionManager

  /**
   * Returns the same instance as connectionManager().
   */
  fun getProjectContext(): ConnectionManager = connectionManager

  companion object {
    fun getInstance(project: Project): CwmSessionRegistry = project.service()

    fun forProject(project: Project): CwmSessionRegistry = getInstance(project)
  }
}
