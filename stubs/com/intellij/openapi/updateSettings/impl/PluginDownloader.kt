// Stand-in for the host platform's plug-in downloader. There is no plug-in repository here: the download is the
// plug-in's descriptor alone, which install() adds to the installed plug-ins.
package com.intellij.openapi.updateSettings.impl

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginInstaller
import com.intellij.openapi.extensions.PluginId

class PluginDownloader private constructor(val descriptor: IdeaPluginDescriptor) {
  fun install() = PluginInstaller.installed(descriptor)

  companion object {
    @JvmStatic
    fun createDownloader(pluginId: PluginId): PluginDownloader = PluginDownloader(IdeaPluginDescriptor(pluginId, pluginId.idString, emptyList(), emptyList()))
  }
}
