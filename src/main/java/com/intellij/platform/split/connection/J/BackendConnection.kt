package com.intellij.platform.split.connection.J

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.services.IdeBackend

/**
 * The connection of this client to a backend that is up now, if any.
 */
class BackendConnection private constructor() {
  /**
   * Holds the only instance, created when Holder is first used; the private constructor rules out
   * others.
   */
  object Holder {
    private val instance = BackendConnection()

    @JvmStatic
    fun getInstance(): BackendConnection = instance
  }

  /** The protocol to the backend of the first open project, or null when no project is open. */
  fun getProtocol(): IProtocol? = ProjectManager.openProjects.firstOrNull()?.let { IdeBackend.getInstance(it).protocol }
}
