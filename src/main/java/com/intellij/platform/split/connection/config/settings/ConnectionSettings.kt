package com.intellij.platform.split.connection.config.settings

import com.intellij.platform.split.connection.settings.ConnectionSetting
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

object ConnectionSettings {
  /** The pause between two connection attempts. */
  object TimeoutSettings {
    /**
     * Defaults to 500 ms; a stored value is read with Duration::parse, so it must be Kotlin
     * duration text.
     */
    private val delay = ConnectionSetting("split.connection.retry.delay", 500.milliseconds, Duration::parse)

    fun getDelay(): ConnectionSetting<Duration> = delay
  }
}
