package com.jetbrains.thinclient.gatewayLink

import com.jetbrains.rd.util.reactive.Property
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runInterruptible
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel

/**
 * Keeps a connection to the local process that launched this client, on [port] of this machine: [connected] tells
 * whether it is up; when it drops, it is opened again.
 */
internal class GatewayLinkConnectionLoop(private val port: Int) {
  val connected = Property(false)

  suspend fun runConnectionTrackerLoop(scope: CoroutineScope) {
    while (scope.isActive) {
      try {
        // runInterruptible lets cancelling the scope interrupt the blocking connect or read.
        // Interrupting a blocking channel operation closes the channel.
        runInterruptible(Dispatchers.IO) {
          SocketChannel.open(InetSocketAddress("localhost", port)).use { channel ->
            connected.value = true
            val buffer = ByteBuffer.allocate(256)
            // Incoming data is read and dropped. Only end of stream (-1) or an I/O error ends the
            // connection.
            while (channel.read(buffer.clear()) >= 0) Unit
          }
        }
      }
      catch (_: IOException) {
      }
      finally {
        // Reset after every attempt, whether it connected or failed.
        connected.value = false
      }
      // Waits 500 ms between attempts, including after a refused connection.
      delay(RECONNECT_DELAY_MS)
    }
  }

  private companion object {
    const val RECONNECT_DELAY_MS = 500L
  }
}
