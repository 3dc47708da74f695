package com.jetbrains.rdserver.options

import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor

// A plug-in loaded or unloaded changes the configurables: the client gets a new session.
internal class BackendRemoteSettingsHostBindPluginListener(private val host: BackendRemoteSettingsHost) : DynamicPluginListener {
  /**
   * Load and unload both go through requestRefresh, so a burst of plug-in events yields one new
   * session built from a fresh storage.
   */
  override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) = host.requestRefresh()

  override fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) = host.requestRefresh()
}
