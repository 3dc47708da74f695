package com.intellij.platform.split.connection.property

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IPropertyView
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

/** The values of a property as a flow: the current one, then each change. */
internal class FlowAdapter<T>(private val property: IPropertyView<T>) : Flow<T> by callbackFlow({
  /**
   * Each collector gets its own subscription, ended when the collector stops.
   */
  val lifetime = LifetimeDefinition()
  /**
   * The property calls the handler with its current value first. With the conflated buffer,
   * trySend does not fail, and a slow collector only sees the newest value.
   */
  property.advise(lifetime) { trySend(it) }
  /**
   * Unsubscribes when collection is cancelled or completes.
   */
  awaitClose { lifetime.terminate() }
}).conflate()
