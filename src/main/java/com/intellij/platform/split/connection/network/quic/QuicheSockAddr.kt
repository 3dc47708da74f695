package com.intellij.platform.split.connection.network.quic

import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import java.net.Inet4Address
import java.net.InetSocketAddress

/** A socket address in the native `sockaddr_in` / `sockaddr_in6` layout that quiche takes. */
class QuicheSockAddr(address: InetSocketAddress) {
  private val ip = address.address.address
  /**
   * 16 is sizeof(sockaddr_in), 28 is sizeof(sockaddr_in6).
   */
  private val length = if (address.address is Inet4Address) 16 else 28

  val quicheSockAddr = Memory(length.toLong()).apply {
    clear()
    // clear() zeroes the buffer first, so every field not written here, such as the IPv6 flow
    // info, stays 0.
    setShort(0, (if (ip.size == 4) AF_INET else AF_INET6).toShort())
    // Port in network byte order: 8080 (0x1F90) gives bytes 0x1F, 0x90.
    setByte(2, (address.port shr 8).toByte())
    setByte(3, address.port.toByte())
    // IPv4 address goes at offset 4 (sin_addr), IPv6 at offset 8 (sin6_addr).
    write(if (ip.size == 4) 4 else 8, ip, 0, ip.size)
  }

  val nativeSize = NativeSize(length.toLong())

  fun size(): Int = length

  private companion object {
    const val AF_INET = 2
    const val AF_INET6 = 10
  }
}

fun InetSocketAddress.getQuicheSockAddr(): QuicheSockAddr = QuicheSockAddr(this)
