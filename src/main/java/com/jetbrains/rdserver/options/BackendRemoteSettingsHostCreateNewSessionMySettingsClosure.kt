package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableGroup
import com.intellij.openapi.options.ex.Settings
import com.jetbrains.codeWithMe.model.RemoteSettingsSession

// The settings dialog as the configurables of a session see it: selecting one opens it on the client.
internal class BackendRemoteSettingsHostCreateNewSessionMySettingsClosure(
  private val settingsSession: RemoteSettingsSession,
  private val host: BackendRemoteSettingsHost,
  private val probablyChangedConfigurables: MutableSet<UnnamedConfigurable>,
  groups: List<ConfigurableGroup>,
) : Settings(groups) {
  /**
   * Returns true only for the controller, and only when a configurable of this session has the
   * same display name and a model under its id. Any name match is marked as probably changed, even
   * without a model.
   */
  override fun select(configurable: Configurable?): Boolean {
    val info = settingsSession.configurables.firstOrNull { host.session.isController && it.displayName == configurable?.displayName } ?: return false
    configurable?.let { probablyChangedConfigurables.add(it) }
    return settingsSession.configurablesModels.containsKey(info.id)
  }
}
