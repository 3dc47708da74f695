package com.intellij.platform.split.connection.property

/** The known state of a connection: connecting, then connected, and in the end closed, failed or declined. */
sealed interface ConnectionState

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
data class Active(val reason: Throwable) : ConnectionState

/** Refused by the other side for [reason]. */
data class Inactive(val reason: Any?) : ConnectionState

typealias ErrorState = Active
