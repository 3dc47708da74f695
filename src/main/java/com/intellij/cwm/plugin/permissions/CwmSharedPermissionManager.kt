package com.intellij.cwm.plugin.permissions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** What a client of a shared project may do. */
data class ClientPermissionModel(val editFiles: Boolean, val runCode: Boolean)

/** The permissions as usage statistics report them. */
fun ClientPermissionModel.toStatisticsData(): List<String> = listOf("editFiles=$editFiles", "runCode=$runCode")

/** The permissions of the clients of a project: guests only read until the host grants more. */
class CwmSharedPermissionManager(private val project: Project) {
  /**
   * Keyed by client id. The first model built for a client is kept.
   */
  private val models = ConcurrentHashMap<ClientId, ClientPermissionModel>()

  /**
   * Later calls return the cached model for this client id whatever the session says. The host
   * gets both rights, a guest neither.
   */
  fun getClientPermissionModel(session: ClientProjectSession): ClientPermissionModel =
    models.computeIfAbsent(session.clientId) { ClientPermissionModel(editFiles = !session.isGuest, runCode = !session.isGuest) }

  companion object {
    fun getInstance(project: Project): CwmSharedPermissionManager = project.service()
  }
}
