package com.intellij.cwm.session

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.options.EnterpriseAuthTokenProvider
import com.intellij.cwm.plugin.options.EnterpriseAuthTokenResult
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.impl.ConnectionHolder
import com.intellij.platform.split.connection.impl.CwmWebSocketTransport
import com.intellij.platform.split.connection.impl.transport.split.SplitConnection
import com.jetbrains.rdserver.session2.ClientSessionHolder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URI
import java.nio.file.Path

class CwmSessionTest {
  @Test
  fun `a connected client's project session holds the project's connection manager, which finds the client's connection`(@TempDir dir: Path) {
    val project = ProjectManager.openProject(dir)
    val guest = ClientId("guest-1")
    val manager = CwmSessionRegistry.getInstance(project).getProjectContext()
    val connection = SplitConnection(TransportType.WEB_SOCKET)
    // The holder is connected before the client joins, so the client's slot has a connection to
    // find.
    val holder = ConnectionHolder().apply { connected(connection, CwmWebSocketTransport(URI("ws://localhost:5990/"))) }

    // Connecting the client also creates its project session, which is looked up next.
    val appSession = manager.clientConnected(guest, ClientType.GUEST, holder, "install-1")
    val projectSession = ClientSessionsManager.getProjectSession(project, guest)!!
    val sessionHolder = projectSession.getService(ClientSessionHolder::class.java) as ProjectConnectionSession

    // The project session's holder shares the project's connection manager, not a separate one.
    assertSame(manager, sessionHolder.connectionManager)
    val found = manager.getClientConnections().getForClient(guest).getConnectionSlot().getHolder()
    assertSame(holder, found)
    // The install id given at connect is the one the handle reports.
    assertEquals("install-1", manager.getConnectionHandle(found.getSplitConnection()!!).getAnonymizedInstallId())

    appSession.end()
    // Ending the app session drops the client's connection, so looking it up throws.
    assertThrows(IllegalStateException::class.java) { manager.getClientConnections().getForClient(guest) }
    ProjectManager.closeProject(project)
  }

  @Test
  fun `the enterprise auth token state follows what sign-in hands over`() = runBlocking {
    val state = service<AuthTokenSource>().authTokenState()
    // Before any sign-in, the state is NotSignedIn.
    assertEquals(EnterpriseAuthTokenResult.NotSignedIn, state.value)
    // Each call returns the same state, so earlier collectors also see later tokens.
    assertSame(state, service<AuthTokenSource>().authTokenState())

    service<EnterpriseAuthTokenProvider>().tokenReceived(EnterpriseAuthTokenResult.Token("t-1"))

    // first suspends until a Token is emitted. The timeout makes a lost update fail the test
    // instead of hanging it.
    assertEquals(EnterpriseAuthTokenResult.Token("t-1"), withTimeout(5000) { state.first { it is EnterpriseAuthTokenResult.Token } })
  }
}
