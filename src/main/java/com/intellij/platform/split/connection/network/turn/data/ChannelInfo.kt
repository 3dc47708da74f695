package com.intellij.platform.split.connection.network.turn.data

import com.jetbrains.rd.util.reactive.Property
import org.ice4j.TransportAddress

/** A channel bound to a peer on the TURN server; a binding lasts ten minutes unless refreshed. */
class ChannelInfo(val channelNumber: Char, val peerAddress: TransportAddress) {
  /**
   * Starts as BINDING until a ChannelBind success marks it ACTIVE.
   */
  val state = Property(ChannelState.BINDING)

  @Volatile
  var expiresAt: Long = 0
    private set

  fun updateChannelLifetimeFromNow() {
    // 600_000 ms is ten minutes. For example, a bind at 1_000_000 expires at 1_600_000.
    expiresAt = System.currentTimeMillis() + 600_000
  }
}
