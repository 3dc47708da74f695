package com.jetbrains.thinclient.options

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.RemoteSettingsSession

/**
 * The backend settings pages of a client session, made for a settings dialog and found by id.
 */
class ThinClientRemoteSettingsConfigurationGroupsHelper(private val session: ClientAppSession) {
  /**
   * Keyed by project base path (null for the application) and page id. A later page with the same
   * key replaces the earlier one.
   */
  private val configurables = LinkedHashMap<Pair<String?, String>, ThinClientRemoteConfigurable>()

  /** The pages of [settingsSession], with their children. */
  fun createConfigurables(settingsSession: RemoteSettingsSession): List<ThinClientRemoteConfigurable> {
    // Depth-first: each page comes before its children, and null children count as none.
    fun create(info: ConfigurableInfo): List<ThinClientRemoteConfigurable> =
      listOf(ThinClientRemoteConfigurable(settingsSession, session, info)) + info.children.orEmpty().flatMap(::create)
    // Registers every page made here, children included, so nested pages can be found by id too.
    return settingsSession.configurables.flatMap(::create).onEach { configurables[it.project?.basePath to it.id] = it }
  }

  /**
   * Null when no page with that id was made for this project's base path.
   */
  fun getConfigurableFromId(project: Project?, id: String): Configurable? = configurables[project?.basePath to id]

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsConfigurationGroupsHelper =
      session.getService(ThinClientRemoteSettingsConfigurationGroupsHelper::class.java)
      ?: throw IllegalStateException("no remote settings for ${session.clientId}")
  }
}
