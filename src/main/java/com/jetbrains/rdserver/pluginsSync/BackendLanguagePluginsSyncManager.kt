package com.jetbrains.rdserver.pluginsSync

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginInstaller
import com.intellij.ide.plugins.PluginStateListener
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.updateSettings.impl.PluginDownloader
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.PluginSyncModel
import com.jetbrains.rd.ide.model.pluginSyncModel
import com.jetbrains.rdserver.core.protocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/** Keeps the plug-ins of the backend and of the controlling client in step. */
class BackendLanguagePluginsSyncManager(private val session: ClientAppSession, private val scope: CoroutineScope) {
  val pluginSync: PluginSyncModel get() = session.protocol.pluginSyncModel

  init {
    pluginSync.isPluginInstalledOnBackend.setSuspend { lifetime, idString -> RegisterIsPluginInstalled()(lifetime, idString) }
    pluginSync.installOnBackend.setSuspend { _, idString -> RegisterInstallOnBackend(PluginDownloader.createDownloader(PluginId.getId(idString)))() }
    // Ties the plug-in state listener to the session lifetime: ending the session disposes it, so
    // no install or uninstall events are forwarded afterwards.
    val disposable = Disposer.newDisposable()
    session.lifetime.onTermination { Disposer.dispose(disposable) }
    PluginInstaller.addStateListener(object : PluginStateListener {
      override fun install(descriptor: IdeaPluginDescriptor) {
        // Listener calls do not suspend, so the sync runs in a coroutine of the given scope.
        scope.launch { ListenerInstall(this@BackendLanguagePluginsSyncManager, descriptor.pluginId)() }
      }

      override fun uninstall(descriptor: IdeaPluginDescriptor) {
        scope.launch { ListenerUninstall(this@BackendLanguagePluginsSyncManager, descriptor.pluginId)() }
      }
    }, disposable)
  }

  /**
   * Shared by every manager in the process; it is a concurrent set, so sessions may add to it from
   * any thread.
   */
  companion object {
    /** Plug-ins whose state the client was already asked about. */
    val alreadyCheckedPlugins: MutableSet<PluginId> = ConcurrentHashMap.newKeySet()
  }
}
