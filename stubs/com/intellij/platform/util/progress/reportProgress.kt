// Stand-in for the host platform's progress steps: a reporter counts the finished items of a step.
package com.intellij.platform.util.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import java.util.concurrent.atomic.AtomicInteger

class ProgressReporter(val size: Int) {
  private val done = AtomicInteger()
  val finished: Int get() = done.get()

  suspend fun <T> itemStep(action: suspend CoroutineScope.() -> T): T = coroutineScope(action).also { done.incrementAndGet() }
}

suspend fun <T> reportProgress(size: Int, action: suspend (ProgressReporter) -> T): T = action(ProgressReporter(size))

suspend fun <T> indeterminateStep(text: String, action: suspend CoroutineScope.() -> T): T = coroutineScope(action)
