package com.intellij.platform.split.connection.a

import com.intellij.platform.split.connection.a.J.b.PeerConnection

/** A wire of an incoming peer connection: its connection state, once the peer has said who it is. */
class PeerWire(private val connection: PeerConnection?) {
  fun getConnection(): PeerConnection? = connection

  /**
   * Prints wire(null) while there is no connection.
   */
  override fun toString(): String = "wire(${connection?.value})"
}
