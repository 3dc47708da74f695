package com.intellij.platform.split.connection.settings.timeouts

import com.intellij.platform.split.connection.settings.ConnectionSetting
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object ConnectionSettings {
  /**
   * Parsed with Duration.parse, so a value such as "5s" works; five seconds when unset.
   */
  private val socketCloseTimeout = ConnectionSetting("split.connection.socket.close.timeout", 5.seconds, Duration::parse)

  fun socketCloseTimeout(): ConnectionSetting<Duration> = socketCloseTimeout
}
