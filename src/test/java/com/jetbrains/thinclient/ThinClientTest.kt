package com.jetbrains.thinclient

import com.intellij.internal.statistic.persistence.UsageStatisticsPersistenceComponent
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.service
import com.intellij.platform.backend.documentation.DocumentationResult
import com.jetbrains.codeWithMe.model.syncedSettingsModel
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.getQuickDocHostModel
import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.thinclient.diagnostics.NetworkLatencyTracker
import com.jetbrains.thinclient.diagnostics.PingStatus
import com.jetbrains.thinclient.diagnostics.ThinClientNetworkLatency
import com.jetbrains.thinclient.diagnostics.toMetricStatus
import com.jetbrains.thinclient.gatewayLink.GatewayLinkHandler
import com.jetbrains.thinclient.quickDoc.ThinClientDocumentationTarget
import com.jetbrains.thinclient.quickDoc.ThinClientEditorDocumentationTargetProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.awt.EventQueue
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

class ThinClientTest {
  /**
   * Polls every 20 ms, 5 s by default, with a final check after the deadline.
   */
  private fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
      if (condition()) return true
      Thread.sleep(20)
    }
    return condition()
  }

  @Test
  fun `a new global colour scheme re-colours every open editor`() {
    val editor = EditorFactory.getInstance().createEditor()
    val dark = EditorColorsScheme("Dark")
    EditorColorsManager.getInstance().globalScheme = dark
    // The scheme reaches editors asynchronously; identity, not equality, is checked.
    assertTrue(waitFor { editor.colorsScheme === dark })
    EditorFactory.getInstance().releaseEditor(editor)
  }

  @Test
  fun `the open-full-IDE action runs the IDE command with the project's path`(@TempDir dir: Path) {
    val out = dir.resolve("opened")
    // The script writes its first argument to the out file; Kotlin fills in $out, while \$1 is
    // left for the shell.
    val script = Files.writeString(dir.resolve("ide.sh"), "#!/bin/sh\necho \"\$1\" > $out\n")
    script.toFile().setExecutable(true)
    System.setProperty("frontend.full.ide.command", script.toString())
    val project = ProjectManager.openProject(dir.resolve("project"))
    // The action is created from its registered class.
    val action = ApplicationImpl.instance.create<AnAction>(ApplicationImpl.instance.actionClasses.getValue("OpenFullIdeFromEmbeddedFrontendProcess"))

    action.actionPerformed(AnActionEvent(project))

    assertTrue(waitFor { Files.exists(out) && Files.readString(out).trim() == project.basePath })
    ProjectManager.closeProject(project)
  }

  @Test
  fun `a latency report goes stale after the timeout, a newer one or a lost connection replaces it`() {
    // Reports older than 200 ms count as stale.
    System.setProperty("thinclient.stale.status.timeout.ms", "200")
    val lifetime = LifetimeDefinition()
    val tracker = NetworkLatencyTracker(lifetime)
    assertEquals(ThinClientNetworkLatency.NotInitialized, tracker.networkLatency.value)

    tracker.reportNetworkLatency(40)
    assertEquals(ThinClientNetworkLatency.Connected(40), tracker.networkLatency.value)
    // A stale report keeps its last value: Connected(40) becomes NoValueFromGateway(40).
    assertTrue(waitFor { tracker.networkLatency.value == ThinClientNetworkLatency.NoValueFromGateway(40) })

    tracker.reportNetworkLatency(50)
    // -1 reports a lost connection; it replaces the newer 50.
    tracker.reportNetworkLatency(-1)
    // 400 ms is twice the stale timeout, yet the lost connection state stays.
    Thread.sleep(400)
    assertEquals(ThinClientNetworkLatency.NoConnectionToHost, tracker.networkLatency.value)
    lifetime.terminate()

    assertEquals(listOf(MetricsStatus.NORMAL, MetricsStatus.WARNING, MetricsStatus.DANGER),
                 listOf(PingStatus.Companion.Status.Normal, PingStatus.Companion.Status.Warning, PingStatus.Companion.Status.Danger).map { it.toMetricStatus() })
  }

  @Test
  fun `the link to the local process that launched this client is tracked and opened again when it drops`() {
    // Port 0 picks a free port; the backlog is 5 and only loopback connections are accepted.
    ServerSocket(0, 5, InetAddress.getLoopbackAddress()).use { gateway ->
      gateway.soTimeout = 5000
      System.setProperty("thinclient.gateway.link.port", gateway.localPort.toString())
      // Preloading services starts the link loop, which connects to this port.
      ApplicationImpl.instance.preloadServices()
      // The first connection is closed at once; the loop must see the drop and connect again.
      gateway.accept().close()
      val loop = GatewayLinkHandler.getInstance().linkConnectionLoop
      assertTrue(waitFor { !loop.connected.value })
      // This accept is the loop's reconnection.
      gateway.accept().use {
        assertTrue(waitFor { loop.connected.value })
      }
    }
  }

  @Test
  fun `quick documentation of a remote editor comes from the backend, with links followed`(@TempDir dir: Path) {
    EditorColorsManager.getInstance().globalScheme =
      EditorColorsScheme("Docs", mapOf(TextAttributesKey.find("KEYWORD") to TextAttributes(Color(0x000080))))
    val project = ProjectManager.openProject(dir)
    val session = QuickDocSession(QuickDocElementInfo("""<attr key="KEYWORD">fun</attr> <attr key="NONE">main</attr>""", "Main.kt"))
    session.fetchInfoByLink.set { _, url -> RdTask.fromResult(QuickDocElementInfo("<b>$url</b>")) }
    getQuickDocHostModel(IdeBackend.getInstance(project).protocol).startQuickDocSession.set { _, request ->
      RdTask.fromResult(session.takeIf { request.offset == 12 })
    }
    val provider = project.service<ThinClientEditorDocumentationTargetProvider>()
    val target = provider.documentationTargets(TextControlId("Main.kt"), 12).single() as ThinClientDocumentationTarget

    val html = runBlocking { (target.computeDocumentation() as DocumentationResult.AsyncDocumentation).supplier()?.html }
    // A known attribute key becomes a coloured span; the "NONE" key, absent from the scheme,
    // leaves plain text.
    assertEquals("""<span style="color:#000080">fun</span> main""", html)
    assertEquals("Main.kt", target.computePresentation().getLocationText())
    val linked = runBlocking { target.resolveLink("psi_element://main") }!!.target
    val linkedHtml = runBlocking { (linked.computeDocumentation() as DocumentationResult.AsyncDocumentation).supplier()?.html }
    assertEquals("<b>psi_element://main</b>", linkedHtml)
    // no session for another offset: no documentation
    val elsewhere = provider.documentationTargets(TextControlId("Main.kt"), 3).single()
    // The supplier gives null when no session was found.
    assertEquals(null, runBlocking { (elsewhere.computeDocumentation() as DocumentationResult.AsyncDocumentation).supplier() })
    ProjectManager.closeProject(project)
  }

  @Test
  fun `the statistics consent goes to the backend when a project opens and when it is written`(@TempDir dir: Path) {
    val uiBlocked = CountDownLatch(1)
    // Blocks the UI thread until the listener is added, so the value sent at project open is not
    // missed.
    EventQueue.invokeLater { uiBlocked.await() }
    val project = ProjectManager.openProject(dir)
    val sent = CopyOnWriteArrayList<Boolean>()
    IdeBackend.getInstance(project).protocol.syncedSettingsModel.dataSharingEnabled.advise(project.lifetime) { sent.add(it) }
    uiBlocked.countDown()
    // The consent starts as not allowed.
    assertTrue(waitFor { sent == listOf(false) })

    UsageStatisticsPersistenceComponent.getInstance().isAllowed = true
    assertTrue(waitFor { sent == listOf(false, true) })
    ProjectManager.closeProject(project)
    // Reset after closing the project, so no further value is sent to it.
    UsageStatisticsPersistenceComponent.getInstance().isAllowed = false
  }

  @Test
  fun `a guest frontend does not send the statistics consent`(@TempDir dir: Path) {
    // Marks this frontend as a guest rather than the controller.
    System.setProperty("frontend.process.controller", "false")
    try {
      val project = ProjectManager.openProject(dir)
      val sent = CopyOnWriteArrayList<Boolean>()
      IdeBackend.getInstance(project).protocol.syncedSettingsModel.dataSharingEnabled.advise(project.lifetime) { sent.add(it) }
      UsageStatisticsPersistenceComponent.getInstance().isAllowed = true
      // Two UI thread round trips let any queued send run before checking that none came.
      repeat(2) { EventQueue.invokeAndWait {} }
      assertEquals(emptyList<Boolean>(), sent.toList())
      ProjectManager.closeProject(project)
    }
    finally {
      // Restored so later tests run as the controller.
      System.clearProperty("frontend.process.controller")
      UsageStatisticsPersistenceComponent.getInstance().isAllowed = false
    }
  }
}
