package com.intellij.platform.split.connection.core.config.settings

import com.intellij.platform.split.connection.settings.ConnectionSetting
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** How long a transport race waits for any connector, and for one connector to be ready. */
object ConnectionSettings {
  /**
   * Parsed with Duration.parse. The 30 s default bounds how long a race waits for any connector.
   */
  private val connectTimeout = ConnectionSetting("split.connection.connect.timeout", 30.seconds, Duration::parse)
  /**
   * The 10 s default bounds the wait for a single connector to become ready.
   */
  private val readyTimeout = ConnectionSetting("split.connection.ready.timeout", 10.seconds, Duration::parse)

  fun connectTimeout(): ConnectionSetting<Duration> = connectTimeout

  fun readyTimeout(): ConnectionSetting<Duration> = readyTimeout
}
