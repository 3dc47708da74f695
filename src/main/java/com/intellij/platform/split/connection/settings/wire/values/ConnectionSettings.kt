package com.intellij.platform.split.connection.settings.wire.values

import com.intellij.platform.split.connection.settings.ConnectionSetting
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

/** How often the client wire registry checks its entries, and the data size a client may hold. */
object ConnectionSettings {
  private val pollInterval = ConnectionSetting("split.wire.poll.interval", 1.minutes, Duration::parse)
  /**
   * In bytes; the default is 512 * 1024 * 1024 = 536,870,912 (512 MiB). A value that is not a
   * plain Long makes toLong throw.
   */
  private val sizeLimit = ConnectionSetting("split.wire.size.limit", 512L * 1024 * 1024, String::toLong)

  fun pollInterval(): ConnectionSetting<Duration> = pollInterval

  fun sizeLimit(): ConnectionSetting<Long> = sizeLimit
}
