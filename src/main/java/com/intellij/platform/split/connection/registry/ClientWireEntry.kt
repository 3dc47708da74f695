package com.intellij.platform.split.connection.registry

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.impl.client.session.ClientSession
import com.intellij.platform.split.connection.impl.client.session.DelayableSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView

/**
 * A client's wire as the registry keeps it: its session, the handshake that made it, and its last use (epoch
 * milliseconds; null while detached).
 */
class ClientWireEntry(val session: WireSession, val handshake: Handshake) {
  /**
   * Written by touch and detach, and read by the polling checks on other threads. It is null while
   * detached, and a null value is never expired or evicted for size.
   */
  @Volatile
  var lastAccess: Long? = null

  /**
   * Shows the client id and last access only.
   */
  override fun toString(): String = "ClientWireEntry(${session.client.id}, lastAccess=$lastAccess)"

  /** A client's session over its wire. */
  interface WireSession {
    /**
     * The client that a size check reads sizeInBytes from.
     */
    val client: WireClient
    val wire: Wire

    /** Ends the session after its [entry] left the registry (null when it was no longer there). */
    fun terminate(entry: ClientWireEntry?)
  }

  interface WireClient {
    val id: String
    val clientId: ClientId
    val name: String
    /**
     * Compared against the registry's size limit during the periodic checks.
     */
    val sizeInBytes: Long

    fun lifetimeSession(): ClientSession?
  }

  interface Wire {
    val lifetime: Lifetime
  }

  interface Handshake {
    val connectionState: HandshakeState
  }

  interface HandshakeState {
    val connected: IPropertyView<Boolean>
    val isExpired: IPropertyView<Boolean>
    val connectionManager: ConnectionManager?
  }

  interface ConnectionManager {
    val session: DelayableSession?
  }
}
