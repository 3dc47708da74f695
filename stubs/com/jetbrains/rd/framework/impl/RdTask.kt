// Stand-in for the rd framework's task: the pending result of a call, set once by the side that answers it.
package com.jetbrains.rd.framework.impl

import kotlinx.coroutines.CompletableDeferred

class RdTask<T> {
  private val result = CompletableDeferred<T>()

  fun set(value: T) {
    result.complete(value)
  }

  fun setError(error: Throwable) {
    result.completeExceptionally(error)
  }

  suspend fun await(): T = result.await()
}
