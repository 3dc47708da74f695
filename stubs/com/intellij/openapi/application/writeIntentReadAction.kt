// Stand-in for the host platform's write-intent read action: runs a block that reads the model and may later write.
package com.intellij.openapi.application

import java.util.concurrent.locks.ReentrantReadWriteLock

internal val modelLock = ReentrantReadWriteLock()

fun <T> writeIntentReadAction(block: () -> T): T {
  // A shared read lock here, unlike the platform's exclusive write-intent lock.
  val lock = modelLock.readLock()
  lock.lock()
  try {
    return block()
  }
  finally {
    lock.unlock()
  }
}
