/*
 * Acts as a flow collector that passes each ConnectionStateKind to the holder's applyState, but
 * only while ConnectionStateHolder reports enabled.
 */
package com.intellij.platform.split.connection.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import kotlinx.coroutines.flow.FlowCollector

internal class StateForwarder(
  private val holder: ConnectionStateHolder,
) : FlowCollector<ConnectionStateKind> {
  override suspend fun emit(value: ConnectionStateKind) {
    collectKind(value)
  }

  suspend fun collectKind(kind: ConnectionStateKind) {
    // A value that arrives while not enabled is dropped, and later values are still checked one by
    // one.
    if (!ConnectionStateHolder.isEnabled()) return

    holder.applyState(kind)
  }
}
