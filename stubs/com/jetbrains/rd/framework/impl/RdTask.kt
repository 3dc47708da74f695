// Stand-in for the rd framework's pending result of a remote call.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdTaskResult
import java.util.concurrent.CompletableFuture

class RdTask<T> {
  val result = CompletableFuture<RdTaskResult<T>>()

  fun set(value: T) {
    result.complete(RdTaskResult.Success(value))
  }

  companion object {
    @JvmStatic
    fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().also { it.set(value) }

    @JvmStatic
    fun <T> faulted(error: Throwable): RdTask<T> = RdTask<T>().also { it.result.complete(RdTaskResult.Fault(error)) }
  }
}
