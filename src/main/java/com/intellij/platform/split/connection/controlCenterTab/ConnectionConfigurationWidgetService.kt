package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.util.registry.Registry
import com.intellij.util.application

/** Whether the connection configuration tab is offered, and whether its settings are switched on. */
class ConnectionConfigurationWidgetService {
  /**
   * Volatile so a change made on one thread is seen by readers on any other thread without
   * locking.
   */
  @Volatile
  var isEnabled: Boolean = false
    set(value) {
      // Setting the same value again publishes nothing, so listeners only hear real changes.
      if (field == value) return
      field = value
      // Published after the field is written, so a listener that reads isEnabled sees the new
      // value.
      application.messageBus.syncPublisher(ConnectionConfigurationWidgetInternalListener.TOPIC).onStateChanged(value)
    }

  /**
   * Read from the registry on every call, so a changed key applies at once without caching.
   */
  fun isAvailable(): Boolean = Registry.`is`(AVAILABLE_KEY)

  private companion object {
    const val AVAILABLE_KEY = "split.connection.configuration.widget"
  }
}
