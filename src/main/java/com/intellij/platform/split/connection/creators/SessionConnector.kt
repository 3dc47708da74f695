package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.coroutines.Named
import com.intellij.platform.split.connection.impl.protocol.buffered.TransportConfig
import com.intellij.platform.split.connection.impl.session.buffered.ConnectionResult
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import java.nio.channels.SocketChannel

/** A transport's way to the other side, as a creator opened it; the winner of a race gets its channel. */
abstract class SessionConnector(override val name: String, val config: TransportConfig, private val backendLifetime: LifetimeDefinition) : Named {
  /**
   * Null until the registry picks this connector in a race; then it holds a new non-blocking
   * channel made from config.
   */
  val channelHolder = Property<SocketChannel?>(null)

  /**
   * Starts at 1, and only setAttempts changes it from outside.
   */
  var attempts = 1
    private set

  /**
   * No range check: zero or negative counts are stored as given.
   */
  fun setAttempts(attempts: Int) {
    this.attempts = attempts
  }

  fun getBackendLifetime(): LifetimeDefinition = backendLifetime

  /** Waits until the other side is ready. */
  abstract suspend fun await(): ConnectionResult

  abstract fun handshake(): Handshake

  interface Handshake {
    suspend fun connect(): ConnectionResult
  }
}

/**
 * Session names the same type, so both names can be used interchangeably.
 */
typealias Session = SessionConnector
