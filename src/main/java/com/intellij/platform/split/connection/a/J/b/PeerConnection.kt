package com.intellij.platform.split.connection.a.J.b

import com.intellij.platform.split.connection.a.WireState
import com.jetbrains.rd.util.reactive.Property

/** A peer connection: its state as it changes, and the access the peer asked for. */
class PeerConnection(private val access: com.intellij.platform.split.connection.a.J.PeerAccess?) : Property<WireState>(WireState.CONNECTING) {
  /**
   * This is null when built without access; the state starts as CONNECTING.
   */
  fun getAccess(): com.intellij.platform.split.connection.a.J.PeerAccess? = access
}
