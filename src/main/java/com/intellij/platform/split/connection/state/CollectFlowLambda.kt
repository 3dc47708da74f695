/*
 * Collects the holder's mutable state flow through a StateForwarder, which hands each emitted
 * state kind back to that holder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.intellij.platform.split.connection.state

import kotlinx.coroutines.CoroutineScope

private class CollectFlowLambda(
  private val holder: ConnectionStateHolder,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // If the holder reports disabled, the call throws instead of collecting.
    if (ConnectionStateHolder.isDisabled()) throw KotlinNothingValueException()

    holder.mutableStateFlow.collect(StateForwarder(holder))
  }
}
