package com.jetbrains.rdserver.session2

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.split.connection.a.WireState
import com.intellij.platform.split.connection.a.J.b.PeerConnector
import com.intellij.util.application
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CopyOnWriteArrayList

class SessionHelpersTest {
  @Test
  fun `a remote client's sessions start through the session helpers`() {
    val initialized = CopyOnWriteArrayList<RemoteProjectSessionImpl>()
    val connection = application.messageBus.connect()
    // Subscribed before the session is created, so the listener sees the default project's session
    // being initialized.
    connection.subscribe(RemoteClientSessionListener.TOPIC, object : RemoteClientSessionListener {
      override fun beforeProjectSessionInitialized(lifetime: LifetimeDefinition, projectSession: RemoteProjectSessionImpl) {
        initialized.add(projectSession)
      }
    })
    try {
      val session = RemoteAppSessionImpl(ClientId("controller-1"), ClientType.CONTROLLER)
      val defaultProject = ProjectManager.defaultProject        // AppProjectListener opens the client's session of it
      val projectSession = ClientSessionsManager.getProjectSession(defaultProject, session.clientId)
      assertNotNull(projectSession)
      // Exactly one project session was initialized: the default project's.
      assertEquals(listOf(projectSession), initialized)

      val lifetime = LifetimeDefinition()
      // The wire is connected once the start lambda returns, and it closes when the lifetime
      // terminates.
      val wire = runBlocking { ConnectionStartLambda(PeerConnector(com.intellij.platform.split.connection.a.J.PeerAccess(true)), lifetime)(this) }
      assertEquals(WireState.CONNECTED, wire.value)
      assertTrue(wire.getAccess()!!.canControl())
      lifetime.terminate()
      assertEquals(WireState.CLOSED, wire.value)

      // The test runs in a JVM, so the command line of its own process names java.
      assertTrue(runBlocking { commandLineOf(ProcessHandle.current().pid().toInt()) }.contains("java"))
      session.end()
    }
    finally {
      // Disconnected in finally so the listener does not outlive the test.
      connection.disconnect()
    }
  }
}
