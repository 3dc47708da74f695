package com.intellij.platform.split.connection.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import kotlinx.coroutines.flow.FlowCollector

/** Applies each requested state that the holder may move to from its current one. */
internal class StateRelay(private val holder: ConnectionStateHolder) : FlowCollector<ConnectionStateKind> {
  override suspend fun emit(value: ConnectionStateKind) {
    // Reads the current state afresh for each value; a rejected move is dropped, and a throwing
    // check ends the collection.
    if (holder.canTransition(holder.getCurrentState(), value)) holder.applyState(value)
  }
}
