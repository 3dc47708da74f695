package com.intellij.platform.split.connection.network.quic

/** A STUN or TURN server, as `stun:host[:port]` or `turn:host[:port]` names it. */
data class StunTurnUrl(val protocol: Protocol, val host: String, val port: Int? = null) {
  enum class Protocol { STUN, TURN }

  /**
   * 3478 is the standard STUN/TURN port, used when the URL names none.
   */
  fun getPortNotNull(): Int = port ?: DEFAULT_PORT

  /**
   * The port is printed only when given, so a default port stays implicit.
   */
  override fun toString(): String = "${protocol.name.lowercase()}:$host" + (port?.let { ":$it" } ?: "")

  private companion object {
    const val DEFAULT_PORT = 3478
  }
}
