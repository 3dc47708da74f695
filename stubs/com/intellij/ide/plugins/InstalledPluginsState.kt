// Stand-in for the host platform's state of plug-ins installed or uninstalled while the host runs.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import java.util.concurrent.ConcurrentHashMap

class InstalledPluginsState private constructor() {
  private val installedNow = ConcurrentHashMap.newKeySet<PluginId>()

  fun wasInstalled(id: PluginId): Boolean = id in installedNow

  fun onPluginInstall(descriptor: IdeaPluginDescriptor) {
    installedNow.add(descriptor.pluginId)
  }

  fun onPluginUninstall(id: PluginId) {
    installedNow.remove(id)
  }

  companion object {
    private val instance = InstalledPluginsState()

    @JvmStatic
    fun getInstance(): InstalledPluginsState = instance
  }
}
