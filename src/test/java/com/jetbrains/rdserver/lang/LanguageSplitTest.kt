package com.jetbrains.rdserver.lang

import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.codeWithMe.model.projectExtrasModel
import com.jetbrains.rd.platform.codeWithMe.lang.RdLanguageSplitHelper.Companion.ModulesInfo
import com.jetbrains.rd.platform.codeWithMe.lang.RdLanguageSplitRpc
import com.jetbrains.rdserver.connectClient
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class LanguageSplitTest {
  @Test
  fun `the frontend learns the backend's plug-ins and their modules`() {
    val rpc = service<RdLanguageSplitRpc>()

    // The plug-in under test is among the backend's plug-ins.
    assertTrue("remote.dev.plugin" in runBlocking { rpc.getPluginIdList() })
    assertEquals(listOf("com.intellij.modules.platform"), runBlocking { rpc.getModulesInfo("remote.dev.plugin") }.dependencies)
    // An unknown plug-in id yields empty module info rather than an error.
    assertEquals(ModulesInfo(emptyList(), emptyList()), runBlocking { rpc.getModulesInfo("no.such.plugin") })
  }

  @Test
  fun `a remote client's project session gets the project extras`(@TempDir dir: Path) {
    val project = ProjectManager.openProject(dir)
    // The extras model is filled after the session starts, so its values are awaited with waitFor.
    val session = ClientSessionsManager.getProjectSession(project, connectClient("extras", ClientType.GUEST).clientId)!!
    val extras = session.protocolModel.projectExtrasModel

    assertTrue(waitFor { extras.name.value == project.name && extras.basePath.value == project.basePath })
  }
}
