package com.jetbrains.rdserver.unattendedHost

import com.intellij.idea.AppMode
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.components.service
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.tab.OutputGatewayTab
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.io.TempDir
import java.awt.EventQueue
import java.nio.file.Files
import java.nio.file.Path

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class UnattendedHostTest {
  /**
   * Polls every 20 ms; the last check after the deadline still counts a condition that became true
   * just then.
   */
  private fun waitFor(timeoutMs: Long, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
      if (condition()) return true
      Thread.sleep(20)
    }
    return condition()
  }

  @Test
  fun `register backend location starter creates the dist folder with a link to the IDE home and exits`(@TempDir dir: Path) {
    val home = Files.createDirectories(dir.resolve("ide-home"))
    // The starter links the dist folder to this path.
    System.setProperty("idea.home.path", home.toString())
    val dist = dir.resolve("gateway/dist")
    val starter = ApplicationStarter.findStarter("registerBackendLocationForGateway") as ModernApplicationStarter

    runBlocking { starter.start(listOf("registerBackendLocationForGateway", dist.toString())) }

    assertEquals(home, Files.readSymbolicLink(dist.resolve("ide-home")))
    assertTrue(ApplicationImpl.instance.exitRequested.isDone)
    // a second registration finds the link in place
    assertEquals(0, runBlocking { starter.processExternalCommandLine(listOf("registerBackendLocationForGateway", dist.toString()), null) }.exitCode)
    // Without the dist folder argument the command fails with exit code 1.
    assertEquals(1, runBlocking { starter.processExternalCommandLine(listOf("registerBackendLocationForGateway"), null) }.exitCode)
  }

  @Test
  fun `a UI freeze marks the backend unresponsive until the UI thread answers again`() {
    // A 200 ms threshold: the 1500 ms block below is flagged well inside 1400 ms, and cleared once
    // the block ends.
    System.setProperty("performance.watcher.unresponsive.interval.ms", "200")
    val unresponsive = UnattendedHostUiDiagnosticsService.getInstance().backendUnresponsive
    assertFalse(unresponsive.value)

    // Blocks the UI thread for 1.5 s.
    EventQueue.invokeLater { Thread.sleep(1500) }

    assertTrue(waitFor(1400) { unresponsive.value })
    assertTrue(waitFor(3000) { !unresponsive.value })
  }

  @Test
  @Order(1) // before the application has exited
  fun `the remote development host exits without asking for a confirmation`() {
    // elsewhere the user is asked: with no display that answers Cancel, and the application stays
    AppMode.setFlags(listOf("registerBackendLocationForGateway"))
    ApplicationImpl.instance.exit(false, false, false)
    assertFalse(ApplicationImpl.instance.exitRequested.isDone)
    AppMode.setFlags(listOf("remoteDevHost"))
    ApplicationImpl.instance.exit(false, false, false)
    assertTrue(ApplicationImpl.instance.exitRequested.isDone)
    // Restores the flags the other tests run under.
    AppMode.setFlags(listOf("registerBackendLocationForGateway"))
  }

  @Test
  fun `output tab copies the host log into its text control`(@TempDir dir: Path) {
    System.setProperty("idea.log.path", dir.toString())
    Files.writeString(dir.resolve("idea.log"), "host started\n")
    val lifetime = LifetimeDefinition()
    try {
      val control = service<OutputGatewayTab>().getControl(lifetime)
      assertTrue(waitFor(5000) { control.textControl.text.value.contains("host started") })
    }
    finally {
      // Terminating the lifetime stops the tab from following the log.
      lifetime.terminate()
    }
  }
}
