package com.intellij.cwm.license

import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse.BodyHandlers
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/** Client of the lobby that guests join through: it gives the URL that guests join this project by. */
class LobbyClient(private val project: Project) {
  /**
   * One HTTP client serves every request this project's lobby client sends.
   */
  private val client = HttpClient.newHttpClient()

  /**
   * Written by the startup activity and read by requestLobbyUrl on another thread, so the write
   * must be visible there.
   */
  @Volatile
  private var address: URI? = null

  /** Uses the lobby at [hostname]:[port] rather than the configured lobby server. */
  fun setPortAndHostname(hostname: String, port: Int) {
    address = URI("http", null, hostname, port, "/", null, null)
  }

  /** Asks the lobby for the join URL of this project; the lobby answers it as plain text. */
  fun requestLobbyUrl(): CompletionStage<URI> {
    // An explicit address wins. Otherwise only a Public configuration gives a lobby, and any other
    // configuration fails the returned stage instead of throwing.
    val lobby = address ?: (service<CodeWithMeSystemSettings>().currentConfig.value as? LobbyServerConfiguration.Public)?.url?.serverURL?.toURI()
                ?: return CompletableFuture.failedFuture(IllegalStateException("No public lobby server is configured"))
    // The name is URL-encoded as UTF-8 so that spaces or '&' in it cannot break the query.
    val request = HttpRequest.newBuilder(lobby.resolve("lobby-url?project=" + URLEncoder.encode(project.name, Charsets.UTF_8))).GET().build()
    return client.sendAsync(request, BodyHandlers.ofString()).thenApply { response ->
      check(response.statusCode() == 200) { "The lobby at $lobby answered ${response.statusCode()}" }
      // Trimmed because a trailing newline in the body would make the URI constructor throw.
      URI(response.body().trim())
    }
  }

  companion object {
    fun getInstance(project: Project): LobbyClient = project.service()
  }
}
