package com.jetbrains.thinclient.lux

import com.intellij.openapi.actionSystem.DataKey
import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends the client's input events of a LUX window to the host, through [send], and tells its listeners of each.
 */
class LuxEventSynchronizer(private val send: (LxEvent) -> Unit) {
  interface LuxEventListener {
    fun eventSent(event: LxEvent)
  }

  /**
   * Copy-on-write iteration works on a snapshot, so a lifetime may remove a listener while an
   * event is being delivered.
   */
  private val listeners = CopyOnWriteArrayList<LuxEventListener>()

  fun addListener(lifetime: Lifetime, listener: LuxEventListener) {
    listeners.add(listener)
    // The listener is kept until the lifetime terminates.
    lifetime.onTermination { listeners.remove(listener) }
  }

  /**
   * The host gets the event before any listener does; a throwing listener stops later listeners,
   * but the event has already been sent.
   */
  fun sendEvent(event: LxEvent) {
    send(event)
    listeners.forEach { it.eventSent(event) }
  }

  companion object {
    /** The synchronizer of the LUX window in a data context. */
    @JvmField
    val KEY: DataKey<LuxEventSynchronizer> = DataKey.create("LuxEventSynchronizer")
  }
}
