package com.jetbrains.thinclient.settings.timing

import com.intellij.openapi.util.registry.Registry
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Timings of the client, each read from a registry key in milliseconds.
 */
object TimingSettings {
  class Timing(private val key: String) {
    /**
     * Read on every access, so a registry change applies at once; for example, a value of 1500
     * gives 1.5 seconds.
     */
    val value: Duration get() = Registry.intValue(key).milliseconds
  }

  /** How long a reported status stays valid without a new report. */
  fun staleStatusTimeout(): Timing = Timing("thinclient.stale.status.timeout.ms")
}
