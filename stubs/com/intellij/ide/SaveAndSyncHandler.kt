// Stand-in for the host platform's save-and-sync handler: counts the refreshes of the file system it is asked to
// schedule (there is no virtual file system here to refresh).
package com.intellij.ide

import java.util.concurrent.atomic.AtomicInteger

class SaveAndSyncHandler private constructor() {
  private val refreshes = AtomicInteger()

  /** How many refreshes were scheduled. */
  val scheduledRefreshes: Int get() = refreshes.get()

  fun scheduleRefresh() {
    refreshes.incrementAndGet()
  }

  companion object {
    private val instance = SaveAndSyncHandler()

    @JvmStatic
    fun getInstance(): SaveAndSyncHandler = instance
  }
}
