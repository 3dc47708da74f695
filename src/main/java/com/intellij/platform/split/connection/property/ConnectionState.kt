package com.intellij.platform.split.connection.property

/** The known state of a connection: connecting, then connected, and in the end closed, failed or declined. */
sealed interface ConnectionState

/**
 * Singletons, so states are compared by identity. ConnectingState is the only starting state.
 */
object ConnectingState : ConnectionState {
  override fun toString() = "Connecting"
}

object ConnectedState : ConnectionState {
  override fun toString() = "Connected"
}

object ClosedState : ConnectionState {
  override fun toString() = "Closed"
}

/** Failed with [reason]. */
data class ErrorState(val reason: Throwable) : ConnectionState

/** Refused by the other side for [reason]. */
data class DeclinedState(val reason: Any?) : ConnectionState
