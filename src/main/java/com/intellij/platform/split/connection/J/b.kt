package com.intellij.platform.split.connection.J

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.services.IdeBackend

/**
 * The connection of this client to a backend that is up now, if any.
 */
class b private constructor() {
  object X {
    private val instance = b()

    @JvmStatic
    fun a(): b = instance
  }

  /** The protocol to the backend of the first open project, or null when no project is open. */
  fun a(): IProtocol? = ProjectManager.openProjects.firstOrNull()?.let { IdeBackend.getInstance(it).protocol }
}
