package com.intellij.cwm.license

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/** Client of the lobby that guests join through: the lobby's address, and the URL it gives for this project. */
class LobbyClient(private val project: Project) {
  @Volatile
  private var address: Pair<String, Int>? = null

  fun setPortAndHostname(hostname: String, port: Int) {
    address = hostname to port
  }

  fun requestLobbyUrl(): CompletionStage<URI> {
    val (hostname, port) = address ?: return CompletableFuture.failedFuture(IllegalStateException("No lobby address is set"))
    return CompletableFuture.completedFuture(URI("http", null, hostname, port, "/" + project.name, null, null))
  }

  companion object {
    fun getInstance(project: Project): LobbyClient = project.service()
  }
}
