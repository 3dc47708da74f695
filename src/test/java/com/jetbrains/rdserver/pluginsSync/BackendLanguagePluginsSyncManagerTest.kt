package com.jetbrains.rdserver.pluginsSync

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.rd.ide.model.pluginSyncModel
import com.jetbrains.rd.platform.codeWithMe.lang.RdLanguageSplitRpc
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.writeText

class BackendLanguagePluginsSyncManagerTest {
  @Test
  fun `a plug-in the client asks the backend to install is reported back when the client lacks it`(@TempDir repository: Path) {
    Files.createDirectories(repository.resolve("sync/META-INF"))
      .resolve("plugin.xml").writeText("<idea-plugin><id>sync.plugin</id><name>Sync</name></idea-plugin>")
    // The backend takes plug-ins from this directory, which holds only sync.plugin.
    System.setProperty("plugin.repository.path", repository.toString())
    val session = connectClient("plugins-sync", ClientType.CONTROLLER)
    val client = session.protocol.pluginSyncModel
    val onClient = setOf("shared.plugin")
    val finished = CopyOnWriteArrayList<String>()
    // The client reports only shared.plugin as installed. So sync.plugin counts as lacking on the
    // client, and its finished event is sent back.
    client.isPluginInstalledOnClient.setSuspend { _, id -> id in onClient }
    client.installOnBackendFinished.advise(LifetimeDefinition()) { finished += it }

    // Not installed on the backend before the request.
    assertFalse(runBlocking { client.isPluginInstalledOnBackend.startSuspending("sync.plugin") })
    runBlocking { client.installOnBackend.startSuspending("sync.plugin") }

    assertTrue(PluginManagerCore.isPluginInstalled(PluginId.getId("sync.plugin")))
    // a plug-in that the repository does not hold fails to download and is not installed
    assertThrows(IOException::class.java) { runBlocking { client.installOnBackend.startSuspending("missing.plugin") } }
    assertFalse("missing.plugin" in runBlocking { service<RdLanguageSplitRpc>().getPluginIdList() })
    assertTrue(waitFor { finished == listOf("sync.plugin") })
    // Installing marks the plug-in as checked.
    assertTrue(PluginId.getId("sync.plugin") in BackendLanguagePluginsSyncManager.alreadyCheckedPlugins)
    assertTrue(runBlocking { client.isPluginInstalledOnBackend.startSuspending("sync.plugin") })
    assertTrue(runBlocking { client.isPluginInstalledOnBackend.startSuspending("remote.dev.plugin") })
    // installed before this run and already checked: reported as not installed
    BackendLanguagePluginsSyncManager.alreadyCheckedPlugins.add(PluginId.getId("remote.dev.plugin"))
    assertFalse(runBlocking { client.isPluginInstalledOnBackend.startSuspending("remote.dev.plugin") })
    // The failed install of missing.plugin sent no finished event; only sync.plugin did.
    assertEquals(1, finished.size)
  }
}
