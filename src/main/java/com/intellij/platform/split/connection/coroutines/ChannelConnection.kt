package com.intellij.platform.split.connection.coroutines

import com.intellij.platform.split.connection.property.ConnectionState
import com.intellij.platform.split.connection.property.ClosedState
import com.jetbrains.rd.util.reactive.IProperty
import java.nio.channels.ByteChannel

/** A connection over a byte channel, with its known state. */
interface ChannelConnection : Named {
  val connected: IProperty<ConnectionState>
  val byteChannel: ByteChannel
}

/** What holds a channel connection and is polled while it runs. */
interface ConnectionHolder {
  val controller: ChannelConnection

  fun poll()
}

/** The split client's connection: polling finds a closed channel and marks the connection closed. */
class SplitConnection(override val controller: ChannelConnection) : ConnectionHolder {
  override fun poll() {
    // Only ever moves to ClosedState. Repeated polls on a closed channel set it again.
    if (!controller.byteChannel.isOpen) controller.connected.set(ClosedState)
  }
}

/**
 * prev is null for the first state, which is logged without an arrow.
 */
fun describeStateChange(prev: ConnectionState?, next: ConnectionState): String =
  if (prev == null) "state: $next" else "state: $prev -> $next"
