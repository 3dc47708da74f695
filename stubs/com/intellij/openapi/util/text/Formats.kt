// Stand-in for the host platform's text formats of durations.
package com.intellij.openapi.util.text

import java.time.Duration

object Formats {
  @JvmStatic
  fun formatDuration(duration: Duration): String = formatDuration(duration.toMillis())

  @JvmStatic
  fun formatDuration(millis: Long): String = kotlin.time.Duration.parse("${millis}ms").toString()
}
