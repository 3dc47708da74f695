// Stand-in for the host platform's plug-in installer: installs and uninstalls plug-ins and tells the state
// listeners of it.
package com.intellij.ide.plugins

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

interface PluginStateListener {
  fun install(descriptor: IdeaPluginDescriptor)
  fun uninstall(descriptor: IdeaPluginDescriptor)
}

object PluginInstaller {
  private val listeners = CopyOnWriteArrayList<PluginStateListener>()

  @JvmStatic
  fun addStateListener(listener: PluginStateListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable, Disposable { listeners.remove(listener) })
  }

  internal fun installed(descriptor: IdeaPluginDescriptor) {
    PluginManagerCore.addInstalled(descriptor)
    InstalledPluginsState.getInstance().onPluginInstall(descriptor)
    listeners.forEach { it.install(descriptor) }
  }

  @JvmStatic
  fun prepareToUninstall(descriptor: IdeaPluginDescriptor) {
    // Plug-ins read from plugin.xml stay listed; only those installed at runtime are removed.
    PluginManagerCore.removeInstalled(descriptor.pluginId)
    InstalledPluginsState.getInstance().onPluginUninstall(descriptor.pluginId)
    listeners.forEach { it.uninstall(descriptor) }
  }
}
