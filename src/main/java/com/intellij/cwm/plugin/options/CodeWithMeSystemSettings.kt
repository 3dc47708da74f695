package com.intellij.cwm.plugin.options

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.net.URL

/** A lobby server URL and whether the user may change it. */
data class LobbyServerUrl(val serverURL: URL, val isEditable: Boolean)

/** Which lobby server sessions use. */
sealed class LobbyServerConfiguration {
  object Loading : LobbyServerConfiguration()
  object Disabled : LobbyServerConfiguration()
  data class Enterprise(val url: LobbyServerUrl) : LobbyServerConfiguration()
  data class Public(val url: LobbyServerUrl) : LobbyServerConfiguration()
}

/** Application settings of shared sessions: the lobby server in use. */
class CodeWithMeSystemSettings {
  /**
   * Starts as the public server at DEFAULT_LOBBY_URL, marked editable.
   */
  private val config = MutableStateFlow<LobbyServerConfiguration>(LobbyServerConfiguration.Public(LobbyServerUrl(DEFAULT_LOBBY_URL, true)))

  val currentConfig: StateFlow<LobbyServerConfiguration> get() = config

  fun setLobbyUrlToPropertiesComponent(url: URL) {
    // Replaces whatever configuration was set. The result is always Public and editable.
    config.value = LobbyServerConfiguration.Public(LobbyServerUrl(url, true))
  }

  /**
   * If cwm.lobby.url is not a valid URL, the URL constructor throws while this class is
   * initialized.
   */
  companion object {
    /** The lobby server used when none is set: the `cwm.lobby.url` setting, this machine by default. */
    val DEFAULT_LOBBY_URL: URL = URL(System.getProperty("cwm.lobby.url", "http://localhost:8080/"))
  }
}
