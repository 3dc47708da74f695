// Stand-in for the host platform's promises: a result that arrives once, with success and error handlers.
package org.jetbrains.concurrency

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

open class Promise<T>(internal val future: CompletableFuture<T> = CompletableFuture()) {
  fun onSuccess(handler: Consumer<in T>): Promise<T> = apply { future.thenAccept(handler) }

  fun onError(handler: Consumer<in Throwable>): Promise<T> = apply {
    future.exceptionally { error -> handler.accept(error.cause ?: error); null }
  }

  fun setResult(value: T) {
    future.complete(value)
  }

  fun setError(error: Throwable) {
    future.completeExceptionally(error)
  }
}

object Promises {
  @JvmStatic
  fun <T> resolvedPromise(value: T): Promise<T> = Promise(CompletableFuture.completedFuture(value))

  @JvmStatic
  fun <T> cancelledPromise(): Promise<T> = Promise(CompletableFuture.failedFuture(CancellationException()))
}
