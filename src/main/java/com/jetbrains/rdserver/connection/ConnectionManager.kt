package com.jetbrains.rdserver.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.platform.split.connection.impl.ConnectionHolder
import com.intellij.platform.split.connection.impl.transport.split.SplitConnection
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.session.ConfirmationState
import com.jetbrains.rdserver.session.ConnectionSession
import com.jetbrains.rdserver.session2.ConnectionHandler
import com.jetbrains.rdserver.session2.SessionDescriptor
import com.intellij.platform.split.connection.a.J.b.PeerConnector
import com.intellij.platform.split.connection.a.PeerWire
import com.intellij.platform.split.connection.a.PeerConnectionResult
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.session2.ConnectionStartLambda
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.coroutineContext
import java.awt.EventQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The connections of the clients of a project: who is connected over what, and the sessions of incoming peers. */
class ConnectionManager(private val project: Project) : ConnectionHandler {
  private val slots = ConcurrentHashMap<ClientId, ConnectionSlot>()
  private val handles = ConcurrentHashMap<SplitConnection, ConnectionHandle>()
  private val sessions = CopyOnWriteArrayList<ConnectionSession>()

  /** A client connected over [holder]: its application session starts, with its session of this project. */
  fun clientConnected(clientId: ClientId, type: ClientType, holder: ConnectionHolder, anonymizedInstallId: String?): RemoteAppSessionImpl {
    // A client already known keeps its slot and gets the new holder.
    slots.computeIfAbsent(clientId) { ConnectionSlot() }.holder = holder
    // A holder without a split connection records no handle, and getConnectionHandle then gives
    // one with no install id.
    holder.getSplitConnection()?.let { handles[it] = ConnectionHandle(anonymizedInstallId) }
    return RemoteAppSessionImpl(clientId, type).also { session ->
      session.lifetime.onTermination { slots.remove(clientId) }
      session.openProjectSession(project)
    }
  }

  /** A peer connects over [connection]: its wire is open while [lifetime] lives, and a session of it decides on it. */
  suspend fun peerConnected(connection: PeerConnector, descriptor: SessionDescriptor, lifetime: LifetimeDefinition): CompletableFuture<PeerConnectionResult> {
    // The wire's start runs in the caller's coroutine context.
    val wire = PeerWire(ConnectionStartLambda(connection, lifetime)(CoroutineScope(coroutineContext)))
    // Kept until onClosed removes it.
    val session = ConnectionSession(this, descriptor, isHost = true).also { sessions.add(it) }
    return session.connect(wire, descriptor)
  }

  fun getClientConnections(): ClientConnections = ClientConnections()

  /**
   * An unknown connection gets a handle with no install id rather than null.
   */
  fun getConnectionHandle(connection: SplitConnection): ConnectionHandle = handles[connection] ?: ConnectionHandle(null)

  /** The host's user is asked on the UI thread whether [peerName] may join; with no one to answer, the peer is declined. */
  override fun askForConfirmationIfNeeded(peerName: String, descriptor: SessionDescriptor, wire: PeerWire, state: CompletableFuture<ConfirmationState>) {
    // The dialog is modal and has to be shown on the UI thread; state is completed from there once
    // answered.
    EventQueue.invokeLater {
      val answer = Messages.showOkCancelDialog(project, "$peerName asks to join ${project.name}.", "Incoming Connection",
                                               "Accept", "Decline", Messages.getWarningIcon())
      // Cancel, or closing the dialog, counts as declining.
      state.complete(if (answer == Messages.OK) ConfirmationState.ACCEPTED else ConfirmationState.USER_DECLINED)
    }
  }

  override fun onClosed(session: ConnectionSession) {
    sessions.remove(session)
  }

  inner class ClientConnections {
    /**
     * Throws for a client that never connected or whose session has ended.
     */
    fun getForClient(clientId: ClientId): ClientConnection =
      ClientConnection(slots[clientId] ?: throw IllegalStateException("Client is not connected: ${clientId.value}"))
  }

  class ClientConnection(private val slot: ConnectionSlot) {
    fun getConnectionSlot(): ConnectionSlot = slot
  }

  class ConnectionSlot {
    /**
     * Volatile, because a new holder can be set while another thread reads it.
     */
    @Volatile
    internal var holder: ConnectionHolder = ConnectionHolder()

    fun getHolder(): ConnectionHolder = holder
  }

  class ConnectionHandle(private val anonymizedInstallId: String?) {
    fun getAnonymizedInstallId(): String? = anonymizedInstallId
  }
}
