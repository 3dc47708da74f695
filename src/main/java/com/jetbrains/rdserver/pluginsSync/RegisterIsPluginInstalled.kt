/*
 * Answers whether a plugin, given as an id string, counts as installed on the backend; the
 * lifetime argument is not used.
 */
package com.jetbrains.rdserver.pluginsSync

import com.intellij.ide.plugins.InstalledPluginsState
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.rd.util.lifetime.Lifetime

class RegisterIsPluginInstalled {

    suspend operator fun invoke(lifetime: Lifetime, idString: String): Boolean {
      val pluginId = PluginId.getId(idString)
      // A plugin that InstalledPluginsState reports as installed returns true before the checked
      // set is ever consulted.
      if (InstalledPluginsState.getInstance().wasInstalled(pluginId)) {
        return true
      }

      if (!PluginManagerCore.isPluginInstalled(pluginId)) return false
      // an installed plugin that was already checked is reported as not installed
      return pluginId !in BackendLanguagePluginsSyncManager.alreadyCheckedPlugins
    }
  }
