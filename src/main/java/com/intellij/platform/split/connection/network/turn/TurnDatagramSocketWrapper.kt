/*
 * Lets several listeners share one DatagramSocket. A daemon thread receives packets and routes
 * each one by sender address to the handlers registered for that address, or otherwise to the
 * catch-all handlers. Each registration is dropped when its own Lifetime ends. When the owning
 * Lifetime ends, the socket is closed and the reader thread is joined.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

private val logger = logger<TurnDatagramSocketWrapper>()

/** The UDP socket that TURN and STUN talk through: a reader thread hands each packet to the advisers of its sender. */
class TurnDatagramSocketWrapper(lifetime: Lifetime, private val socket: DatagramSocket) : IDatagramSocketWrapper {
  // Each list is created on the first registration for an address and stays in the map after it
  // becomes empty.
  private val byAddress = ConcurrentHashMap<InetSocketAddress, CopyOnWriteArrayList<(ByteArray) -> Unit>>()
  private val remaining = CopyOnWriteArrayList<(InetSocketAddress, ByteArray) -> Unit>()

  override val localAddress: InetSocketAddress? get() = socket.localSocketAddress as? InetSocketAddress

  init {
    val reader = thread(isDaemon = true, name = "TURN socket $localAddress") {
      // One buffer is reused for every receive, so each packet's bytes are copied out before the
      // handlers run.
      val buffer = ByteArray(65536)
      while (!socket.isClosed) {
        val packet = DatagramPacket(buffer, buffer.size)
        try {
          socket.receive(packet)
        }
        catch (e: Exception) {
          // Closing the socket makes receive fail, which is how the loop ends, so only failures on
          // an open socket are logged.
          if (!socket.isClosed) logger.warn("$localAddress: receive failed", e)
          continue
        }
        val from = packet.socketAddress as InetSocketAddress
        val data = packet.data.copyOfRange(packet.offset, packet.offset + packet.length)
        val handlers = byAddress[from]
        // Catch-all handlers see a packet only when its sender has no handlers, including when its
        // list exists but is empty.
        if (!handlers.isNullOrEmpty()) handlers.forEach { it(data) } else remaining.forEach { it(from, data) }
      }
    }
    lifetime.onTermination {
      socket.close()
      reader.join()
    }
  }

  override fun send(data: ByteArray, address: InetSocketAddress) = socket.send(DatagramPacket(data, data.size, address))

  override fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit) {
    val handlers = byAddress.computeIfAbsent(address) { CopyOnWriteArrayList() }
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }

  override fun adviseOnRemainingPackets(lifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit) {
    remaining.add(handler)
    lifetime.onTermination { remaining.remove(handler) }
  }
}
