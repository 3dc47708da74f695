package com.intellij.platform.split.connection.a.J.b

import com.intellij.platform.split.connection.a.WireState
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** Opens peer connections that last as long as a lifetime. */
class PeerConnector(private val access: com.intellij.platform.split.connection.a.J.PeerAccess?) {
  /**
   * The connection is CONNECTED at once and turns CLOSED when the lifetime ends; all connections
   * share this connector's access.
   */
  fun open(lifetime: LifetimeDefinition): PeerConnection = PeerConnection(access).also { connection ->
    connection.value = WireState.CONNECTED
    lifetime.onTermination { connection.value = WireState.CLOSED }
  }
}
