// Stand-in for the host platform's cancellation: a section of code that a cancelled job still runs to its end.
package com.intellij.openapi.progress

object Cancellation {
  private val nonCancelableDepth = ThreadLocal.withInitial { 0 }

  val isInNonCancelableSection: Boolean get() = nonCancelableDepth.get() > 0

  @JvmStatic
  fun withNonCancelableSection(): AutoCloseable {
    nonCancelableDepth.set(nonCancelableDepth.get() + 1)
    return AutoCloseable { nonCancelableDepth.set(nonCancelableDepth.get() - 1) }
  }
}
