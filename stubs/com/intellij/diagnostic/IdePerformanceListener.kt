// Stand-in for the host platform's performance listener topic: told when the UI thread freezes and recovers.
package com.intellij.diagnostic

import com.intellij.util.messages.Topic
import java.nio.file.Path

interface IdePerformanceListener {
  fun uiFreezeStarted(reportDir: Path) {}

  fun uiFreezeFinished(durationMs: Long, reportDir: Path?) {}

  companion object {
    @JvmField
    val TOPIC: Topic<IdePerformanceListener> = Topic("performance listeners", IdePerformanceListener::class.java)
  }
}
