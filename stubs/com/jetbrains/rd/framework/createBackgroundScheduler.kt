// Stand-in for the rd framework's background scheduler: runs queued actions one by one on its own thread
// until the lifetime ends.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.Executors

fun createBackgroundScheduler(lifetime: Lifetime, name: String): IScheduler {
  val executor = Executors.newSingleThreadExecutor { Thread(it, name).apply { isDaemon = true } }
  lifetime.onTermination { executor.shutdown() }
  return object : IScheduler {
    override fun queue(action: () -> Unit) = executor.execute(action)
  }
}
