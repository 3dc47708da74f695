package com.intellij.platform.split.connection.transport.config

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Transport settings that the connection configuration tab changes at run time. */
object TransportSettings {
  /**
   * Display names for the three settings below.
   */
  const val connectionIdleTimeoutName = "Connection idle timeout"
  const val pingsIntervalName = "Pings interval"
  const val transportLifetimeTerminationDelayName = "Transport lifetime termination delay"

  /**
   * Volatile so a value set from the tab is seen by other threads; writes go only through the
   * setter functions below.
   */
  @Volatile
  var connectionIdleTimeout: Duration = 30.seconds
    private set

  @Volatile
  var pingsInterval: Duration = 1.seconds
    private set

  @Volatile
  var transportLifetimeTerminationDelay: Duration = 5.seconds
    private set

  fun connectionIdleTimeout(value: Duration) {
    connectionIdleTimeout = value
  }

  fun pingsInterval(value: Duration) {
    pingsInterval = value
  }

  fun transportLifetimeTerminationDelay(value: Duration) {
    transportLifetimeTerminationDelay = value
  }
}
