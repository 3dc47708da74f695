// Stand-in for the host platform's low-memory watcher: runs its action when the heap is nearly full after a
// garbage collection.
package com.intellij.openapi.util

import java.lang.management.ManagementFactory
import java.lang.management.MemoryNotificationInfo
import java.lang.management.MemoryType
import javax.management.NotificationEmitter
import javax.management.NotificationListener

class LowMemoryWatcher private constructor(private val listener: NotificationListener) {
  fun stop() {
    (ManagementFactory.getMemoryMXBean() as NotificationEmitter).removeNotificationListener(listener)
  }

  companion object {
    @JvmStatic
    fun register(runnable: Runnable): LowMemoryWatcher {
      for (pool in ManagementFactory.getMemoryPoolMXBeans()) {
        if (pool.type == MemoryType.HEAP && pool.isCollectionUsageThresholdSupported && pool.collectionUsageThreshold == 0L) {
          pool.usage.max.takeIf { it > 0 }?.let { pool.collectionUsageThreshold = it * 95 / 100 }
        }
      }
      val listener = NotificationListener { notification, _ ->
        if (notification.type == MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED) runnable.run()
      }
      (ManagementFactory.getMemoryMXBean() as NotificationEmitter).addNotificationListener(listener, null, null)
      return LowMemoryWatcher(listener)
    }
  }
}
