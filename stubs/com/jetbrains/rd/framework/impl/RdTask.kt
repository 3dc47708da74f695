// Stand-in for the rd framework's task: the pending result of a remote call, set once by the side that answers it.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.future.await
import java.util.concurrent.CompletableFuture

class RdTask<T> {
  val result = CompletableFuture<RdTaskResult<T>>()

  fun set(value: T) {
    result.complete(RdTaskResult.Success(value))
  }

  fun setError(error: Throwable) {
    result.complete(RdTaskResult.Fault(error))
  }

  suspend fun await(): T = when (val answer = result.await()) {
    is RdTaskResult.Success -> answer.value
    is RdTaskResult.Cancelled -> throw CancellationException("the call was cancelled")
    is RdTaskResult.Fault -> throw answer.error
  }

  companion object {
    @JvmStatic
    fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().also { it.set(value) }

    @JvmStatic
    fun <T> faulted(error: Throwable): RdTask<T> = RdTask<T>().also { it.setError(error) }
  }
}
