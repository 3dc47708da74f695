// Stand-in for the rd protocol's generated plug-in sync model: the backend and the client ask each other whether a
// plug-in is installed, the client asks the backend to install one, the backend tells the client of its changes.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Signal

class PluginSyncModel {
  val isPluginInstalledOnClient: RdCall<String, Boolean> = RdCall()
  val isPluginInstalledOnBackend: RdCall<String, Boolean> = RdCall()
  val installOnBackend: RdCall<String, Unit> = RdCall()
  val installOnBackendFinished: Signal<String> = Signal()
  val uninstallOnBackendFinished: Signal<String> = Signal()
}

val IProtocol.pluginSyncModel: PluginSyncModel get() = getOrCreateExtension(PluginSyncModel::class.java) { PluginSyncModel() }
