package com.intellij.platform.split.connection.network

import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetSocketAddress

/** A datagram socket shared by several users: each gets the packets of its peer, or those nobody else took. */
interface IDatagramSocketWrapper {
  /**
   * Null if the socket is not bound; QuicClientStreamTransport throws at construction in that
   * case.
   */
  val localAddress: InetSocketAddress?

  fun send(data: ByteArray, address: InetSocketAddress)

  /**
   * Handlers are removed when the lifetime ends.
   */
  fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit)

  fun adviseOnRemainingPackets(lifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit)
}
