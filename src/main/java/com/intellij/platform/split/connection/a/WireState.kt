package com.intellij.platform.split.connection.a

/** The state of a wire. */
enum class WireState { CONNECTING, CONNECTED, CLOSED }

/** The state of a wire that is being set up. */
object ConnectingWireState {
  @JvmField
  val value: WireState = WireState.CONNECTING
}

/** The state of a wire that is up. */
object ConnectedWireState {
  @JvmField
  val value: WireState = WireState.CONNECTED
}
