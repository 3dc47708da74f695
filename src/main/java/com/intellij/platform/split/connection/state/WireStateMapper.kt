/*
 * Maps a wire-level ConnectionState to a ConnectionStateKind; the JvmName makes Java callers reach
 * the function as a static method of WireStateMapper.
 */
@file:JvmName("WireStateMapper")

package com.intellij.platform.split.connection.state

import com.intellij.platform.split.connection.property.ClosedState
import com.intellij.platform.split.connection.property.ConnectedState
import com.intellij.platform.split.connection.property.ConnectingState
import com.intellij.platform.split.connection.property.ConnectionState
import com.intellij.platform.split.connection.property.ErrorState
import com.intellij.platform.split.connection.property.DeclinedState
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import org.jetbrains.annotations.ApiStatus

/**
 * The when is an expression with no else branch, so it must cover every ConnectionState subtype;
 * ConnectingState becomes NotConnected, and only the error and declined cases carry their reason
 * over, e.g. an ErrorState's reason becomes Faulted's reason.
 */
@ApiStatus.Internal
fun fromWireState(wireState: ConnectionState): ConnectionStateKind = when (wireState) {
  is ConnectingState -> ConnectionStateKind.NotConnected
  is ConnectedState -> ConnectionStateKind.Connected
  is ClosedState -> ConnectionStateKind.Closed
  is ErrorState -> ConnectionStateKind.Faulted(wireState.reason)
  is DeclinedState -> ConnectionStateKind.Declined(wireState.reason)
}
