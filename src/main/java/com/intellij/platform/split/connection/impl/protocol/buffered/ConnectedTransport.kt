package com.intellij.platform.split.connection.impl.protocol.buffered

import com.intellij.platform.split.connection.impl.session.buffered.ConnectionResult
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel

/** A transport that has connected, or failed to. */
class ConnectedTransport(val isSuccessful: Boolean) : ConnectionResult

/** Where a transport connects to. */
data class TransportConfig(val address: InetSocketAddress)

object TransportFactory {
  /** A non-blocking channel connecting to the configured address. */
  fun create(config: TransportConfig): SocketChannel =
    SocketChannel.open().apply {
      // Because the channel is non-blocking, connect returns at once and may leave the connection
      // pending until finishConnect.
      configureBlocking(false)
      connect(config.address)
    }
}
