/*
 * Does the reverse of the install listener: it fires uninstallOnBackendFinished only when the
 * client reports the plugin installed, after marking it checked.
 */
package com.jetbrains.rdserver.pluginsSync

import com.intellij.openapi.extensions.PluginId

class ListenerUninstall(private val manager: BackendLanguagePluginsSyncManager, private val pluginId: PluginId) {

    suspend operator fun invoke() {
      val isInstalled = manager.pluginSync.isPluginInstalledOnClient.startSuspending(pluginId.idString)
      if (isInstalled) {
        // The plugin is added before the signal fires, and this set is shared with the install
        // path.
        BackendLanguagePluginsSyncManager.alreadyCheckedPlugins.add(pluginId)
        manager.pluginSync.uninstallOnBackendFinished.fire(pluginId.idString)
      }
    }
  }
